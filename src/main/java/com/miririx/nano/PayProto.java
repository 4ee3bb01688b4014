/*
 * Protobuf nano messages for the pay service: each class keeps its fields as public strings, clear
 * resets them all to "", and the three wire methods agree on one tag per field. writeTo and
 * computeSerializedSize skip a field holding "", so it costs no bytes, and mergeFrom leaves such a
 * field at the "" that clear set. Reading goes through parseFrom, which starts from a cleared
 * message and merges the input into it.
 */
package com.miririx.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The pay service messages: an order and the order id the service gives it.
 */
public interface PayProto {
    // Messages

    /**
     * Order holds sixteen string fields, numbered 1 to 16 in declaration order. amount is the
     * price in yuan as text; zoneID is the line the player chose.
     */
    final class Order extends MessageNano {
        /**
         * Only the field numbers in the three wire methods reach the wire; a field's Java name can
         * change freely, but its number must stay the same on both sides of the service.
         */
        public String uUID;
        public String productID;
        public String productName;
        public String mODE;
        public String userName;
        public String amount;
        public String zoneID;
        public String extra;
        public String deviceType;
        public String channel;
        public String gameID;
        public String iMEI;
        public String iPv4;
        public String iPv6;
        public String mAC;
        public String oS;

        public Order() {
            // Fields start at "" rather than null; computeSerializedSize and writeTo call equals
            // on each, so they rely on that.
            clear();
        }


        public static Order[] emptyArray() {
            
            // Lazy, double-checked creation: a thread that sees the field set skips the lock, and
            // the second check under InternalNano.LAZY_INIT_LOCK stops two threads making separate
            // arrays.
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Order[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Read without the lock on the fast path; volatile makes the array written under the lock
         * visible to those reads.
         */
        private static volatile Order[] _emptyArray;


        public static Order parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            // Reads up to the end of input, or an end-group tag, into a new Order.
            return new Order().mergeFrom(input);
        }


        public static Order parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // MessageNano.mergeFrom wraps the bytes and throws InvalidProtocolBufferNanoException
            // on malformed data.
            return MessageNano.mergeFrom(new Order(), data);
        }

        /**
         * mergeFrom does not call this: merging into a used message keeps any field the new input
         * does not carry.
         */
        public Order clear() {
            uUID = "";
            productID = "";
            productName = "";
            mODE = "";
            userName = "";
            amount = "";
            zoneID = "";
            extra = "";
            deviceType = "";
            channel = "";
            gameID = "";
            iMEI = "";
            iPv4 = "";
            iPv6 = "";
            mAC = "";
            oS = "";
            // -1 marks the cached size stale, so the next size request computes it again.
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-empty field adds its tag, a varint length and the UTF-8 bytes. E.g. uUID
            // "abc": 1 tag byte + 1 length byte + 3 = 5 bytes.
            int size = super.computeSerializedSize();
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, uUID);
            }
            if (!productID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, productID);
            }
            if (!productName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, productName);
            }
            if (!mODE.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, mODE);
            }
            if (!userName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, userName);
            }
            if (!amount.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, amount);
            }
            if (!zoneID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, zoneID);
            }
            if (!extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, extra);
            }
            if (!deviceType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, deviceType);
            }
            if (!channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, channel);
            }
            if (!gameID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, gameID);
            }
            if (!iMEI.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, iMEI);
            }
            if (!iPv4.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, iPv4);
            }
            if (!iPv6.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, iPv6);
            }
            if (!mAC.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, mAC);
            }
            // Field 16 needs a two-byte tag, so oS "xyz" costs 2 + 1 + 3 = 6 bytes.
            if (!oS.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, oS);
            }
            return size;
        }

        @Override
        public Order mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Loops until readTag reports the end; the default comes first in the source but still
            // matches only tags with no case of their own.
            while (true) {
                // Each tag is field number << 3 | 2, 2 being the length-delimited wire type for
                // strings; e.g. productID, field 2, reads as 18.
                int tag = input.readTag();
                switch (tag) {
                    // readTag gives 0 at the end of the input, which ends the message.
                    case 0:
                        return this;
                    default: {
                        // Skips a field with any unlisted tag, keeping nothing of it; false comes
                        // back on an end-group tag, which also ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // A field that appears twice takes the last value read.
                        uUID = input.readString();
                        break;
                    }
                    case 18: {
                        productID = input.readString();
                        break;
                    }
                    case 26: {
                        productName = input.readString();
                        break;
                    }
                    case 34: {
                        mODE = input.readString();
                        break;
                    }
                    case 42: {
                        userName = input.readString();
                        break;
                    }
                    case 50: {
                        amount = input.readString();
                        break;
                    }
                    case 58: {
                        zoneID = input.readString();
                        break;
                    }
                    // extra, field 8: 8 << 3 | 2 = 66.
                    case 66: {
                        extra = input.readString();
                        break;
                    }
                    case 74: {
                        deviceType = input.readString();
                        break;
                    }
                    case 82: {
                        channel = input.readString();
                        break;
                    }
                    case 90: {
                        gameID = input.readString();
                        break;
                    }
                    case 98: {
                        iMEI = input.readString();
                        break;
                    }
                    case 106: {
                        iPv4 = input.readString();
                        break;
                    }
                    case 114: {
                        iPv6 = input.readString();
                        break;
                    }
                    case 122: {
                        mAC = input.readString();
                        break;
                    }
                    // Tag 130 = field 16 << 3 | 2, the first two-byte tag.
                    case 130: {
                        oS = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in ascending field-number order; empty ones are left out, matching
            // computeSerializedSize.
            if (!uUID.equals("")) {
                output.writeString(1, uUID);
            }
            if (!productID.equals("")) {
                output.writeString(2, productID);
            }
            if (!productName.equals("")) {
                output.writeString(3, productName);
            }
            if (!mODE.equals("")) {
                output.writeString(4, mODE);
            }
            if (!userName.equals("")) {
                output.writeString(5, userName);
            }
            if (!amount.equals("")) {
                output.writeString(6, amount);
            }
            if (!zoneID.equals("")) {
                output.writeString(7, zoneID);
            }
            if (!extra.equals("")) {
                output.writeString(8, extra);
            }
            if (!deviceType.equals("")) {
                output.writeString(9, deviceType);
            }
            if (!channel.equals("")) {
                output.writeString(10, channel);
            }
            if (!gameID.equals("")) {
                output.writeString(11, gameID);
            }
            if (!iMEI.equals("")) {
                output.writeString(12, iMEI);
            }
            if (!iPv4.equals("")) {
                output.writeString(13, iPv4);
            }
            if (!iPv6.equals("")) {
                output.writeString(14, iPv6);
            }
            if (!mAC.equals("")) {
                output.writeString(15, mAC);
            }
            if (!oS.equals("")) {
                output.writeString(16, oS);
            }
            super.writeTo(output);
        }
    }

    /**
     * orderID 1: the id the pay service gave the order.
     */
    final class OrderReply extends MessageNano {
        /**
         * "" until set or parsed; pay in NKBaseSDK copies it into the pay info as the order id.
         */
        public String orderID;

        public OrderReply() {
            // Starts at "", so a reply with no orderID on the wire parses to "".
            clear();
        }


        public static OrderReply[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new OrderReply[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile OrderReply[] _emptyArray;


        public static OrderReply parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new OrderReply().mergeFrom(input);
        }


        public static OrderReply parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new OrderReply(), data);
        }

        public OrderReply clear() {
            orderID = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An orderID "abc12" costs 1 + 1 + 5 = 7 bytes; an empty one costs none, so an empty
            // reply serializes to zero bytes.
            if (!orderID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, orderID);
            }
            return size;
        }

        @Override
        public OrderReply mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // As in Order, unknown fields are skipped and lost; a reply carrying only
                        // those still returns with orderID "".
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 << 3 | 2.
                    case 10: {
                        orderID = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // An empty orderID writes nothing, so a reply with an empty id and one with no id look
            // the same on the wire.
            if (!orderID.equals("")) {
                output.writeString(1, orderID);
            }
            super.writeTo(output);
        }
    }
}
