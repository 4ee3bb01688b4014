/*
 * Defines protobuf-nano message classes for registration, several login and binding requests,
 * password change, and two replies, with every request embedding a shared DeviceInfo block as a
 * nested message. Each class follows the same cycle: the constructor calls clear() to set defaults
 * and mark the cached size stale, computeSerializedSize and writeTo emit only fields that differ
 * from their default, and mergeFrom reads tag by tag until a zero tag. The static parseFrom
 * methods always start from a fresh instance. Calling mergeFrom on an existing instance overwrites
 * only the fields present in the input, so clear() must come first when reusing an object for a
 * new message.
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
 * Nested classes declared in an interface are implicitly public and static, so each message is
 * used as LoginProto.Reply, LoginProto.DeviceInfo and so on, with no enclosing instance.
 */
public interface LoginProto {
    // Messages

    final class Reply extends MessageNano {
        /**
         * Field 1, a varint bool. false is the default and is never written, so a Reply holding
         * false serializes to zero bytes, and parsing zero bytes gives result == false.
         */
        public boolean result;

        /**
         * Runs clear() so the field starts at its default and the cached size is marked stale
         * before first use.
         */
        public Reply() {
            clear();
        }


        /**
         * Returns one shared zero-length array per class, created on first call. The volatile
         * field and the second null check inside the lock stop two threads from each publishing
         * their own array. Because the array has no elements, sharing it exposes no state.
         */
        public static Reply[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Reply[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile Reply[] _emptyArray;


        /**
         * Reads from the stream's current position until readTag returns 0 or the skip of an
         * unknown field reports false. Unlike the byte[] overload, it does not check afterwards
         * how parsing stopped.
         */
        public static Reply parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Reply().mergeFrom(input);
        }


        /**
         * Wraps the whole array in a fresh reader and merges into a new Reply. Malformed bytes
         * surface as InvalidProtocolBufferNanoException rather than a plain IOException.
         */
        public static Reply parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Reply(), data);
        }

        /**
         * Restores defaults and returns this, so it can follow construction or prepare an instance
         * for reuse before mergeFrom.
         */
        public Reply clear() {
            result = false;
            // -1 marks the cached byte count as stale, so the next size query recomputes it
            // instead of returning a figure from before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class count and adds an entry only for a non-default field,
            // mirroring the condition in writeTo. The two must stay in step, or a length prefix
            // built from this size will not match the bytes written. For result == true, one tag
            // byte plus one value byte gives 2.
            int size = super.computeSerializedSize();
            if (result != false) {
                size += CodedOutputByteBufferNano.computeBoolSize(1, result);
            }
            return size;
        }

        @Override
        public Reply mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Handles one field per pass. A known tag overwrites its field, so if field 1 appears
            // twice, the later value wins.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of the input, which ends the message and returns
                    // the filled instance.
                    case 0:
                        return this;
                    // Tags this class does not declare are skipped, so input carrying extra fields
                    // still parses. A false return from the skip ends parsing early and keeps
                    // whatever was read so far.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0 = 8.
                    case 8: {
                        result = input.readBool();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Uses the same default check as computeSerializedSize, so false produces no bytes at
            // all.
            if (result != false) {
                output.writeBool(1, result);
            }
            super.writeTo(output);
        }
    }

    final class DeviceInfo extends MessageNano {
        /**
         * Ten string fields numbered 1 to 10 in declaration order. Each defaults to "" and is left
         * out of the output while empty. None may be null, because computeSerializedSize and
         * writeTo call equals on every one of them.
         */
        public String gameID;
        public String channel;
        public String deviceType;
        public String iMEI;
        public String mAC;
        public String iPv4;
        public String iPv6;
        public String oS;
        public String latitude;
        public String longitude;

        /**
         * Calls clear(), so all ten strings start as "" rather than null.
         */
        public DeviceInfo() {
            clear();
        }


        /**
         * Same lazily created shared empty array as Reply.emptyArray, typed for DeviceInfo.
         */
        public static DeviceInfo[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DeviceInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile DeviceInfo[] _emptyArray;


        /**
         * Builds a new DeviceInfo and fills it from the stream. Fields absent from the input stay
         * "".
         */
        public static DeviceInfo parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new DeviceInfo().mergeFrom(input);
        }


        /**
         * Parses a complete byte array into a fresh instance. An empty array yields a DeviceInfo
         * with all ten fields "".
         */
        public static DeviceInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceInfo(), data);
        }

        /**
         * Resets every string to "" rather than null, which the equals checks in
         * computeSerializedSize and writeTo depend on.
         */
        public DeviceInfo clear() {
            gameID = "";
            channel = "";
            deviceType = "";
            iMEI = "";
            mAC = "";
            iPv4 = "";
            iPv6 = "";
            oS = "";
            latitude = "";
            longitude = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-empty string adds a tag byte, a varint length and its UTF-8 bytes. For
            // example, gameID "abc" adds 1 + 1 + 3 = 5, and a 200-byte value needs a two-byte
            // length, so it adds 1 + 2 + 200 = 203. Field numbers here stop at 10, so every tag
            // fits in one byte.
            int size = super.computeSerializedSize();
            if (!gameID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, gameID);
            }
            if (!channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, channel);
            }
            if (!deviceType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, deviceType);
            }
            if (!iMEI.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, iMEI);
            }
            if (!mAC.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, mAC);
            }
            if (!iPv4.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, iPv4);
            }
            if (!iPv6.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, iPv6);
            }
            if (!oS.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, oS);
            }
            if (!latitude.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, latitude);
            }
            if (!longitude.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, longitude);
            }
            return size;
        }

        @Override
        public DeviceInfo mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // A string field's tag is its number shifted left three bits, with wire type 2
            // (length-delimited) in the low bits, so the cases step by 8. Field 1 is 10, and field
            // 10 is 10 << 3 | 2 = 82.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A known field number sent with the wrong wire type lands here and is skipped
                    // rather than read. For example, tag 8 (field 1 as a varint) does not match
                    // case 10, so gameID stays unchanged.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        gameID = input.readString();
                        break;
                    }
                    case 18: {
                        channel = input.readString();
                        break;
                    }
                    case 26: {
                        deviceType = input.readString();
                        break;
                    }
                    case 34: {
                        iMEI = input.readString();
                        break;
                    }
                    case 42: {
                        mAC = input.readString();
                        break;
                    }
                    case 50: {
                        iPv4 = input.readString();
                        break;
                    }
                    case 58: {
                        iPv6 = input.readString();
                        break;
                    }
                    case 66: {
                        oS = input.readString();
                        break;
                    }
                    case 74: {
                        latitude = input.readString();
                        break;
                    }
                    case 82: {
                        longitude = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes fields in number order, 1 to 10, the same order computeSerializedSize counts
            // them. An empty string writes nothing, so a receiver cannot tell "" from a field that
            // was never set.
            if (!gameID.equals("")) {
                output.writeString(1, gameID);
            }
            if (!channel.equals("")) {
                output.writeString(2, channel);
            }
            if (!deviceType.equals("")) {
                output.writeString(3, deviceType);
            }
            if (!iMEI.equals("")) {
                output.writeString(4, iMEI);
            }
            if (!mAC.equals("")) {
                output.writeString(5, mAC);
            }
            if (!iPv4.equals("")) {
                output.writeString(6, iPv4);
            }
            if (!iPv6.equals("")) {
                output.writeString(7, iPv6);
            }
            if (!oS.equals("")) {
                output.writeString(8, oS);
            }
            if (!latitude.equals("")) {
                output.writeString(9, latitude);
            }
            if (!longitude.equals("")) {
                output.writeString(10, longitude);
            }
            super.writeTo(output);
        }
    }

    final class LoginReply extends MessageNano {
        /**
         * Four strings: uUID is field 1, autoCode 2, token 3 and phone 4. Each is omitted from the
         * output while empty and must not be null.
         */
        public String uUID;
        public String autoCode;
        public String token;
        public String phone;

        /**
         * Calls clear(), so all four strings begin as "".
         */
        public LoginReply() {
            clear();
        }


        /**
         * Lazily creates and shares one zero-length LoginReply array, using the same
         * double-checked pattern as the other classes.
         */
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


        /**
         * A fresh LoginReply is filled from the full array. Absent fields keep their "" default.
         */
        public static LoginReply parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LoginReply(), data);
        }

        /**
         * Puts all four strings back to "" and invalidates the cached size.
         */
        public LoginReply clear() {
            uUID = "";
            autoCode = "";
            token = "";
            phone = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Sizes the same four fields that writeTo emits. For example, a 20-character ASCII
            // token adds 1 tag byte + 1 length byte + 20 = 22, and an all-empty reply adds nothing
            // to the base count.
            int size = super.computeSerializedSize();
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, uUID);
            }
            if (!autoCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, autoCode);
            }
            if (!token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, token);
            }
            if (!phone.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, phone);
            }
            return size;
        }

        @Override
        public LoginReply mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Cases 10, 18, 26 and 34 are fields 1 to 4 as length-delimited strings. Any other tag
            // goes to the default branch and is skipped.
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
                    case 10: {
                        uUID = input.readString();
                        break;
                    }
                    case 18: {
                        autoCode = input.readString();
                        break;
                    }
                    case 26: {
                        token = input.readString();
                        break;
                    }
                    case 34: {
                        phone = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Emits uUID, autoCode, token and phone in field-number order, skipping any that are
            // empty.
            if (!uUID.equals("")) {
                output.writeString(1, uUID);
            }
            if (!autoCode.equals("")) {
                output.writeString(2, autoCode);
            }
            if (!token.equals("")) {
                output.writeString(3, token);
            }
            if (!phone.equals("")) {
                output.writeString(4, phone);
            }
            super.writeTo(output);
        }
    }

    final class RegisterRequest extends MessageNano {
        /**
         * userName (field 1) and passWord (field 2) are strings. deviceInfo (field 3) is a nested
         * message that stays null until assigned or parsed.
         */
        public String userName;
        public String passWord;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), which leaves deviceInfo null, so a new request carries no device block
         * until one is assigned.
         */
        public RegisterRequest() {
            clear();
        }


        public static RegisterRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new RegisterRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile RegisterRequest[] _emptyArray;


        /**
         * Parses from the stream into a new instance. If field 3 never appears, deviceInfo remains
         * null after the call.
         */
        public static RegisterRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new RegisterRequest().mergeFrom(input);
        }


        public static RegisterRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RegisterRequest(), data);
        }

        /**
         * deviceInfo goes back to null rather than to an empty DeviceInfo, so a cleared request
         * writes no field 3 at all.
         */
        public RegisterRequest clear() {
            userName = "";
            passWord = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counts the two strings like the other messages: for example, userName "bob" adds 1 +
            // 1 + 3 = 5.
            if (!userName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, userName);
            }
            if (!passWord.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, passWord);
            }
            // A non-null deviceInfo is counted even when all its strings are empty: an empty
            // nested message still costs a tag byte and a zero length byte, 2 in total.
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public RegisterRequest mergeFrom(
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
                    case 10: {
                        userName = input.readString();
                        break;
                    }
                    case 18: {
                        passWord = input.readString();
                        break;
                    }
                    // Tag 26 is field 3, length-delimited. The nested object is created only when
                    // first seen and then reused, so a second field 3 in the same input merges
                    // into it: strings it carries overwrite earlier values, and strings it omits
                    // keep them.
                    case 26: {
                        if (deviceInfo == null) {
                            deviceInfo = new DeviceInfo();
                        }
                        // readMessage reads the length prefix and parses DeviceInfo only within
                        // that many bytes. This keeps the nested parse from consuming fields of
                        // the outer request that follow it.
                        input.readMessage(deviceInfo);
                        break;
                    }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!userName.equals("")) {
                output.writeString(1, userName);
            }
            if (!passWord.equals("")) {
                output.writeString(2, passWord);
            }
            // Writes deviceInfo's length and then its bytes under field 3. Nested fields follow
            // the same empty-string rules as a standalone DeviceInfo.
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class AccountLoginRequest extends MessageNano {
        /**
         * Uses the same field numbers and types as RegisterRequest (userName 1, passWord 2,
         * deviceInfo 3). Identical values therefore produce identical bytes, and bytes from one
         * parse cleanly as the other.
         */
        public String userName;
        public String passWord;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so the strings start as "" and deviceInfo as null.
         */
        public AccountLoginRequest() {
            clear();
        }


        public static AccountLoginRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AccountLoginRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile AccountLoginRequest[] _emptyArray;


        /**
         * Fills a new instance from the stream. Unrecognised fields are skipped and not kept.
         */
        public static AccountLoginRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new AccountLoginRequest().mergeFrom(input);
        }


        public static AccountLoginRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AccountLoginRequest(), data);
        }

        /**
         * Resets both strings to "" and drops the device block by setting it to null.
         */
        public AccountLoginRequest clear() {
            userName = "";
            passWord = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // A request with only userName "u" and deviceInfo set to an empty DeviceInfo sizes to
            // 3 + 2 = 5 above the base count.
            int size = super.computeSerializedSize();
            if (!userName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, userName);
            }
            if (!passWord.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, passWord);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public AccountLoginRequest mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Parses fields 1 and 2 as strings and field 3 as the nested DeviceInfo. A later
            // duplicate string replaces the earlier one.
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
                    case 10: {
                        userName = input.readString();
                        break;
                    }
                    case 18: {
                        passWord = input.readString();
                        break;
                    }
                    // Creates the nested DeviceInfo lazily, so deviceInfo stays null unless the
                    // input actually contains field 3.
                    case 26: {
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
            // Writes fields in the order 1, 2, 3, matching both mergeFrom's cases and the size
            // sum.
            if (!userName.equals("")) {
                output.writeString(1, userName);
            }
            if (!passWord.equals("")) {
                output.writeString(2, passWord);
            }
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class AutoLoginRequest extends MessageNano {
        /**
         * autoCode is field 1 and uUID is field 2. This is the reverse of LoginReply, where uUID
         * is 1 and autoCode is 2, so values copied between the two must be matched by name, not by
         * position or number.
         */
        public String autoCode;
        public String uUID;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so autoCode and uUID start empty and deviceInfo starts null.
         */
        public AutoLoginRequest() {
            clear();
        }


        public static AutoLoginRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AutoLoginRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile AutoLoginRequest[] _emptyArray;


        /**
         * Creates a new AutoLoginRequest and merges the stream into it until a zero tag.
         */
        public static AutoLoginRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new AutoLoginRequest().mergeFrom(input);
        }


        public static AutoLoginRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AutoLoginRequest(), data);
        }

        /**
         * Sets both strings to "" and deviceInfo to null, so the cleared request serializes to
         * nothing beyond the base output.
         */
        public AutoLoginRequest clear() {
            autoCode = "";
            uUID = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Sums only the fields that are set: for example, a 32-character ASCII uUID adds 1 + 1
            // + 32 = 34.
            int size = super.computeSerializedSize();
            if (!autoCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, autoCode);
            }
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, uUID);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public AutoLoginRequest mergeFrom(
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
                    // Tag 10 here fills autoCode, because autoCode is field 1 in this message.
                    case 10: {
                        autoCode = input.readString();
                        break;
                    }
                    case 18: {
                        uUID = input.readString();
                        break;
                    }
                    // Tag 26 is 3 << 3 | 2. The nested DeviceInfo is allocated once and later
                    // occurrences of field 3 merge into the same object.
                    case 26: {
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
            // Field order is autoCode, uUID, deviceInfo, the same order mergeFrom expects by
            // number.
            if (!autoCode.equals("")) {
                output.writeString(1, autoCode);
            }
            if (!uUID.equals("")) {
                output.writeString(2, uUID);
            }
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class AuthCodeRequest extends MessageNano {
        /**
         * phone is field 1, and deviceInfo moves up to field 2 (tag 18), unlike the three-field
         * requests, where tag 18 is a string.
         */
        public String phone;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so phone starts as "" and deviceInfo as null.
         */
        public AuthCodeRequest() {
            clear();
        }


        public static AuthCodeRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AuthCodeRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile AuthCodeRequest[] _emptyArray;


        /**
         * Parses the stream into a fresh AuthCodeRequest. A stream with no field 2 leaves
         * deviceInfo null.
         */
        public static AuthCodeRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new AuthCodeRequest().mergeFrom(input);
        }


        public static AuthCodeRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AuthCodeRequest(), data);
        }

        /**
         * Resets phone to "" and deviceInfo to null, and invalidates the cached size.
         */
        public AuthCodeRequest clear() {
            phone = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!phone.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, phone);
            }
            // computeMessageSize(2, ...) here, writeMessage(2, ...) below and case 18 in mergeFrom
            // describe the same field, so all three must change together.
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, deviceInfo);
            }
            return size;
        }

        @Override
        public AuthCodeRequest mergeFrom(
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
                    case 10: {
                        phone = input.readString();
                        break;
                    }
                    // Tag 18 is 2 << 3 | 2 and carries the nested DeviceInfo. A string sent for
                    // field 2 would be parsed as a DeviceInfo, not as a string.
                    case 18: {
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
            // Writes phone, then the device block, each only when set.
            if (!phone.equals("")) {
                output.writeString(1, phone);
            }
            if (deviceInfo != null) {
                output.writeMessage(2, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class PhoneLoginRequest extends MessageNano {
        /**
         * phone is field 1 and code is field 2, both strings, and deviceInfo is field 3. Both
         * strings are left out while empty and must not be null.
         */
        public String phone;
        public String code;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so the strings start as "" and there is no device block.
         */
        public PhoneLoginRequest() {
            clear();
        }


        public static PhoneLoginRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PhoneLoginRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile PhoneLoginRequest[] _emptyArray;


        /**
         * Merges the stream into a new PhoneLoginRequest. Fields absent from the input keep their
         * defaults.
         */
        public static PhoneLoginRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new PhoneLoginRequest().mergeFrom(input);
        }


        public static PhoneLoginRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PhoneLoginRequest(), data);
        }

        /**
         * Resets phone and code to "" and deviceInfo to null.
         */
        public PhoneLoginRequest clear() {
            phone = "";
            code = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // For example, a 6-character ASCII code adds 1 + 1 + 6 = 8, and a non-null empty
            // deviceInfo adds 2.
            int size = super.computeSerializedSize();
            if (!phone.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, phone);
            }
            if (!code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, code);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public PhoneLoginRequest mergeFrom(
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
                    // Tags 10 and 18 fill phone and code. If a tag repeats, the last occurrence
                    // wins.
                    case 10: {
                        phone = input.readString();
                        break;
                    }
                    case 18: {
                        code = input.readString();
                        break;
                    }
                    // The nested block is allocated on first sight only, so repeated field 3
                    // entries merge field by field into one DeviceInfo.
                    case 26: {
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
            // Emits phone, code and deviceInfo in number order, omitting the empty or null ones.
            if (!phone.equals("")) {
                output.writeString(1, phone);
            }
            if (!code.equals("")) {
                output.writeString(2, code);
            }
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class BindingPhoneRequest extends MessageNano {
        /**
         * phone (1), uUID (2) and authCode (3) are strings, and deviceInfo is field 4. This
         * message is the only one here with the device block at number 4.
         */
        public String phone;
        public String uUID;
        public String authCode;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so all three strings start as "" and deviceInfo as null.
         */
        public BindingPhoneRequest() {
            clear();
        }


        public static BindingPhoneRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new BindingPhoneRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile BindingPhoneRequest[] _emptyArray;


        /**
         * Reads the stream into a new instance until a zero tag or an unskippable tag.
         */
        public static BindingPhoneRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new BindingPhoneRequest().mergeFrom(input);
        }


        public static BindingPhoneRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BindingPhoneRequest(), data);
        }

        /**
         * Returns all three strings to "" and deviceInfo to null, and marks the size stale.
         */
        public BindingPhoneRequest clear() {
            phone = "";
            uUID = "";
            authCode = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Adds one entry per non-empty string and one for a non-null deviceInfo. For example,
            // phone "123", uUID "" and authCode "42" give 5 + 0 + 4 = 9 before any device block.
            int size = super.computeSerializedSize();
            if (!phone.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, phone);
            }
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, uUID);
            }
            if (!authCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, authCode);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, deviceInfo);
            }
            return size;
        }

        @Override
        public BindingPhoneRequest mergeFrom(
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
                    // Cases 10, 18 and 26 map to phone, uUID and authCode, fields 1 to 3.
                    case 10: {
                        phone = input.readString();
                        break;
                    }
                    case 18: {
                        uUID = input.readString();
                        break;
                    }
                    case 26: {
                        authCode = input.readString();
                        break;
                    }
                    // Tag 34 is 4 << 3 | 2, the nested DeviceInfo. In LoginReply, the same tag is
                    // the phone string.
                    case 34: {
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
            // Writes in the order phone, uUID, authCode, deviceInfo, matching the field numbers 1
            // to 4.
            if (!phone.equals("")) {
                output.writeString(1, phone);
            }
            if (!uUID.equals("")) {
                output.writeString(2, uUID);
            }
            if (!authCode.equals("")) {
                output.writeString(3, authCode);
            }
            if (deviceInfo != null) {
                output.writeMessage(4, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class BindingAccountRequest extends MessageNano {
        /**
         * Five fields: autoCode (1), userName (2), passWord (3) and uUID (4) are strings, and
         * deviceInfo (5) is the nested block. No string may be null.
         */
        public String autoCode;
        public String userName;
        public String passWord;
        public String uUID;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so the four strings start as "" and deviceInfo as null.
         */
        public BindingAccountRequest() {
            clear();
        }


        public static BindingAccountRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new BindingAccountRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile BindingAccountRequest[] _emptyArray;


        /**
         * Fills a fresh BindingAccountRequest from the stream. A stream holding only unknown
         * fields yields all defaults.
         */
        public static BindingAccountRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new BindingAccountRequest().mergeFrom(input);
        }


        public static BindingAccountRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BindingAccountRequest(), data);
        }

        /**
         * Resets the four strings to "" and deviceInfo to null before the instance is reused.
         */
        public BindingAccountRequest clear() {
            autoCode = "";
            userName = "";
            passWord = "";
            uUID = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // With all four strings empty and deviceInfo null, nothing is added to the base count,
            // and writeTo likewise emits no field bytes.
            int size = super.computeSerializedSize();
            if (!autoCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, autoCode);
            }
            if (!userName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, userName);
            }
            if (!passWord.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, passWord);
            }
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, uUID);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, deviceInfo);
            }
            return size;
        }

        @Override
        public BindingAccountRequest mergeFrom(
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
                    // Strings come in on tags 10, 18, 26 and 34, fields 1 to 4 in the order
                    // autoCode, userName, passWord, uUID.
                    case 10: {
                        autoCode = input.readString();
                        break;
                    }
                    case 18: {
                        userName = input.readString();
                        break;
                    }
                    case 26: {
                        passWord = input.readString();
                        break;
                    }
                    case 34: {
                        uUID = input.readString();
                        break;
                    }
                    // Tag 42 is 5 << 3 | 2. DeviceInfo is created here once and reused for any
                    // later field 5.
                    case 42: {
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
            // Emits autoCode, userName, passWord, uUID and then deviceInfo, each only when
            // non-empty or non-null.
            if (!autoCode.equals("")) {
                output.writeString(1, autoCode);
            }
            if (!userName.equals("")) {
                output.writeString(2, userName);
            }
            if (!passWord.equals("")) {
                output.writeString(3, passWord);
            }
            if (!uUID.equals("")) {
                output.writeString(4, uUID);
            }
            if (deviceInfo != null) {
                output.writeMessage(5, deviceInfo);
            }
            super.writeTo(output);
        }
    }

    final class ChangePassWordRequest extends MessageNano {
        /**
         * passWord is field 1 and uUID is field 2, both strings, and deviceInfo is field 3. Here
         * the password sits at number 1, not 2 as in the login and register requests.
         */
        public String passWord;
        public String uUID;
        public DeviceInfo deviceInfo;

        /**
         * Calls clear(), so both strings start as "" and deviceInfo as null.
         */
        public ChangePassWordRequest() {
            clear();
        }


        public static ChangePassWordRequest[] emptyArray() {
            
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ChangePassWordRequest[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile ChangePassWordRequest[] _emptyArray;


        /**
         * Merges the stream into a new ChangePassWordRequest until a zero tag.
         */
        public static ChangePassWordRequest parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new ChangePassWordRequest().mergeFrom(input);
        }


        public static ChangePassWordRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ChangePassWordRequest(), data);
        }

        /**
         * Sets passWord and uUID to "" and drops deviceInfo, invalidating the cached size.
         */
        public ChangePassWordRequest clear() {
            passWord = "";
            uUID = "";
            deviceInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Counts passWord, uUID and the nested block under the same conditions writeTo uses.
            // For example, an 8-character ASCII passWord alone adds 1 + 1 + 8 = 10.
            int size = super.computeSerializedSize();
            if (!passWord.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, passWord);
            }
            if (!uUID.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, uUID);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, deviceInfo);
            }
            return size;
        }

        @Override
        public ChangePassWordRequest mergeFrom(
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
                    // Tag 10 fills passWord, because this message numbers the password as field 1.
                    case 10: {
                        passWord = input.readString();
                        break;
                    }
                    case 18: {
                        uUID = input.readString();
                        break;
                    }
                    // The nested DeviceInfo is allocated lazily on tag 26 and then reused, so
                    // repeated blocks merge rather than replace.
                    case 26: {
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
            // Writes passWord, uUID and deviceInfo in field order, skipping empty strings and a
            // null device block.
            if (!passWord.equals("")) {
                output.writeString(1, passWord);
            }
            if (!uUID.equals("")) {
                output.writeString(2, uUID);
            }
            if (deviceInfo != null) {
                output.writeMessage(3, deviceInfo);
            }
            super.writeTo(output);
        }
    }
}
