/*
 * Holds the protobuf messages of the platform login call in nano form: LoginRequest sends a uuid,
 * a token and the device info, and LoginReply brings back a result flag, a token, a uuid and an
 * extra text. Each message resets to its defaults in clear, writes only the fields that differ
 * from those defaults, and reads by looping over tags until the input ends. computeSerializedSize
 * and writeTo test the same conditions in the same order, so the computed size matches the bytes
 * written.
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
 * The platform login messages. DeviceInfo is LoginProto's, inherited; LoginReply here hides
 * LoginProto's, since the platform answers with its own layout.
 */
public interface PlatformProto extends LoginProto {
    // Messages

    final class LoginRequest extends MessageNano {
        /**
         * uUID is field 1 here but field 3 in LoginReply, while token is field 2 in both, so copy
         * between the two messages by name, not by number.
         */
        public String uUID;
        public String token;
        public DeviceInfo deviceInfo;

        public LoginRequest() {
            clear();
        }


        /**
         * A shared zero-length array made once; the volatile field and the second null check under
         * the lock keep two threads from each creating one.
         */
        public static LoginRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LoginRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile LoginRequest[] _emptyArray;


        public static LoginRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new LoginRequest().mergeFrom(input);
        }


        public static LoginRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LoginRequest(), data);
        }

        /**
         * Strings reset to empty rather than null, since computeSerializedSize and writeTo call
         * equals on them; a cachedSize of -1 marks the size as not yet computed.
         */
        public LoginRequest clear() {
            uUID = "";
            token = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Empty strings and a null deviceInfo add nothing, so a receiver cannot tell an empty
            // field from a missing one.
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, uUID);
            }
            if (!token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, token);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public LoginRequest mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Each tag is the field number shifted left three bits plus the wire type; a tag
                // of 0 means the input has ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Fields this class does not know are skipped; parseUnknownField returns
                        // false on an end-group tag, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 is field 1 with wire type 2 (1 << 3 | 2), the length-delimited form
                    // strings use; 18 and 26 are fields 2 and 3 built the same way.
                    case 10: {
                        uUID = input.readString();
                        break;
                    }
                    case 18: {
                        token = input.readString();
                        break;
                    }
                    case 26: {
                        // A repeated field 3 merges into the DeviceInfo already read instead of
                        // replacing it, as protobuf does for embedded messages.
                        if (deviceInfo == null) {
                            deviceInfo = new DeviceInfo();
                        }
                        input.readMessage(deviceInfo);
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!uUID.equals("")) {
                output.writeString(1, uUID);
            }
            if (!token.equals("")) {
                output.writeString(2, token);
            }
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    /**
     * result 1 (bool), token 2, uUID 3, extra 4 (a JSON object as text).
     */
    final class LoginReply extends MessageNano {
        public boolean result;
        public String token;
        public String uUID;
        public String extra;

        public LoginReply() {
            clear();
        }


        public static LoginReply[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LoginReply[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile LoginReply[] _emptyArray;


        public static LoginReply parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new LoginReply().mergeFrom(input);
        }


        public static LoginReply parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LoginReply(), data);
        }

        /**
         * These defaults are exactly the values writeTo skips: false and empty strings.
         */
        public LoginReply clear() {
            result = false;
            token = "";
            uUID = "";
            extra = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A false result is not written, so a reply holding only defaults encodes as zero
            // bytes and parses back to the same defaults.
            if (result != false) {
                size += CodedOutputByteBufferNano.computeBoolSize(1, result);
            }
            if (!token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, token);
            }
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, uUID);
            }
            if (!extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, extra);
            }
            return size;
        }

        @Override
        public LoginReply mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with wire type 0, a varint, which is how a bool is read.
                    case 8: {
                        result = input.readBool();
                        break;
                    }
                    case 18: {
                        token = input.readString();
                        break;
                    }
                    case 26: {
                        uUID = input.readString();
                        break;
                    }
                    // 34 is field 4 (4 << 3 | 2); the extra text is stored as received, without
                    // parsing.
                    case 34: {
                        extra = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (result != false) {
                output.writeBool(1, result);
            }
            if (!token.equals("")) {
                output.writeString(2, token);
            }
            if (!uUID.equals("")) {
                output.writeString(3, uUID);
            }
            if (!extra.equals("")) {
                output.writeString(4, extra);
            }
            super.writeTo(output);
        }
    }
}
