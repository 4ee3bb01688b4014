/*
 * Defines the client and server wiring for a gRPC service named SDKProto.Login, with eight unary
 * RPCs whose messages are nano protobuf classes from LoginProto. Each RPC has a MethodDescriptor
 * constant that pairs its full name with two marshallers, one for the request and one for the
 * response, and each marshaller gets empty messages from a NanoFactory chosen by an integer id. On
 * the client side, the newStub, newBlockingStub and newFutureStub factories create stubs that send
 * calls over a Channel with callbacks, blocking calls or futures, all using the same descriptors.
 * On the server side, bindService wraps a Login implementation in one MethodHandlers per RPC, and
 * each handler uses its method id to send a request to the matching interface method.
 * AbstractLogin answers any RPC that a subclass does not override with an unimplemented status.
 */
package com.miririx.nano;

import com.google.protobuf.nano.MessageNano;

import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.protobuf.nano.MessageNanoFactory;
import io.grpc.protobuf.nano.NanoUtils;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

/**
 * Every member is static or a nested type. The descriptors and their marshallers are created once,
 * when the class is initialized, and are then shared by every stub and every server definition
 * built from them.
 */
public class LoginGrpc {

    /**
     * Private so that no instance can exist; callers use only the static factories, the
     * descriptors and the nested types.
     */
    private LoginGrpc() {}

    /**
     * bindService uses this as the name of the definition it builds. The descriptors build their
     * full method names from the same literal "SDKProto.Login", so changing one without the other
     * leaves the descriptors naming a different service than the definition that registers them.
     */
    public static final String SERVICE_NAME = "SDKProto.Login";

    /**
     * These ids tell NanoFactory which message class to build. Each RPC takes an even id for its
     * request type and the next odd id for its response type; for example, Register uses 2 for
     * RegisterRequest and 3 for LoginReply. Every id needs a case in NanoFactory.newInstance, or
     * that method throws AssertionError the first time such a message is parsed.
     */
    private static final int ARG_IN_METHOD_ACTIVE                   = 0;
    private static final int ARG_OUT_METHOD_ACTIVE                  = 1;
    private static final int ARG_IN_METHOD_REGISTER                 = 2;
    private static final int ARG_OUT_METHOD_REGISTER                = 3;
    private static final int ARG_IN_METHOD_LOGIN_BY_ACCOUNT         = 4;
    private static final int ARG_OUT_METHOD_LOGIN_BY_ACCOUNT        = 5;
    private static final int ARG_IN_METHOD_LOGIN_BY_PHONE           = 6;
    private static final int ARG_OUT_METHOD_LOGIN_BY_PHONE          = 7;
    private static final int ARG_IN_METHOD_AUTO_LOGIN               = 8;
    private static final int ARG_OUT_METHOD_AUTO_LOGIN              = 9;
    private static final int ARG_IN_METHOD_ACTH_CODE                = 10;
    private static final int ARG_OUT_METHOD_ACTH_CODE               = 11;
    private static final int ARG_IN_METHOD_BINDING_PHONE            = 12;
    private static final int ARG_OUT_METHOD_BINDING_PHONE           = 13;
    private static final int ARG_IN_METHOD_CHANGE_PASSWORD          = 14;
    private static final int ARG_OUT_METHOD_CHANGE_PASSWORD         = 15;

    // Static method descriptors.
    public static final MethodDescriptor<LoginProto.DeviceInfo,
            LoginProto.Reply> METHOD_ACTIVE =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "Active"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.DeviceInfo>(ARG_IN_METHOD_ACTIVE)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.Reply>(ARG_OUT_METHOD_ACTIVE)));
    /**
     * Register sends a RegisterRequest and reads a LoginReply. Its response id 3 and ids 5, 7, 9
     * and 13 of the other LoginReply methods build the same class through separate switch cases,
     * so each id can be changed on its own.
     */
    public static final MethodDescriptor<LoginProto.RegisterRequest,
            LoginProto.LoginReply> METHOD_REGISTER =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "Register"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.RegisterRequest>(ARG_IN_METHOD_REGISTER)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.LoginReply>(ARG_OUT_METHOD_REGISTER)));
    /**
     * LoginByAccount pairs AccountLoginRequest (id 4) with LoginReply (id 5). Clients and server
     * find the method by the full name built from the service name and "LoginByAccount", so this
     * string must match on both ends.
     */
    public static final MethodDescriptor<LoginProto.AccountLoginRequest,
            LoginProto.LoginReply> METHOD_LOGIN_BY_ACCOUNT =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "LoginByAccount"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.AccountLoginRequest>(ARG_IN_METHOD_LOGIN_BY_ACCOUNT)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.LoginReply>(ARG_OUT_METHOD_LOGIN_BY_ACCOUNT)));
    /**
     * LoginByPhone pairs PhoneLoginRequest (id 6) with LoginReply (id 7). It has the same reply
     * type as LoginByAccount, but a different name and request type.
     */
    public static final MethodDescriptor<LoginProto.PhoneLoginRequest,
            LoginProto.LoginReply> METHOD_LOGIN_BY_PHONE =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "LoginByPhone"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.PhoneLoginRequest>(ARG_IN_METHOD_LOGIN_BY_PHONE)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.LoginReply>(ARG_OUT_METHOD_LOGIN_BY_PHONE)));
    /**
     * AutoLogin pairs AutoLoginRequest (id 8) with LoginReply (id 9), and like the others it is
     * declared UNARY: one request, one response.
     */
    public static final MethodDescriptor<LoginProto.AutoLoginRequest,
            LoginProto.LoginReply> METHOD_AUTO_LOGIN =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "AutoLogin"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.AutoLoginRequest>(ARG_IN_METHOD_AUTO_LOGIN)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.LoginReply>(ARG_OUT_METHOD_AUTO_LOGIN)));
    /**
     * The method name on the wire is the literal "ActhCode" and the client method is acthCode,
     * while the request class is AuthCodeRequest (id 10) and the reply is the plain Reply (id 11).
     * Calls are matched by the name string, not by the class names.
     */
    public static final MethodDescriptor<LoginProto.AuthCodeRequest,
            LoginProto.Reply> METHOD_ACTH_CODE =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "ActhCode"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.AuthCodeRequest>(ARG_IN_METHOD_ACTH_CODE)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.Reply>(ARG_OUT_METHOD_ACTH_CODE)));
    /**
     * BindingPhone pairs BindingPhoneRequest (id 12) with LoginReply (id 13).
     */
    public static final MethodDescriptor<LoginProto.BindingPhoneRequest,
            LoginProto.LoginReply> METHOD_BINDING_PHONE =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "BindingPhone"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.BindingPhoneRequest>(ARG_IN_METHOD_BINDING_PHONE)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.LoginReply>(ARG_OUT_METHOD_BINDING_PHONE)));
    /**
     * ChangePassword pairs ChangePassWordRequest (id 14) with Reply (id 15). These are the highest
     * ids the NanoFactory switch handles, so a new RPC would need new ids and cases there.
     */
    public static final MethodDescriptor<LoginProto.ChangePassWordRequest,
            LoginProto.Reply> METHOD_CHANGE_PASSWORD =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Login", "ChangePassword"),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.ChangePassWordRequest>(ARG_IN_METHOD_CHANGE_PASSWORD)),
                    NanoUtils.marshaller(new NanoFactory<LoginProto.Reply>(ARG_OUT_METHOD_CHANGE_PASSWORD)));

    /**
     * Each call returns a new async stub with default CallOptions. The stub only keeps a reference
     * to the channel, so any number of stubs can share one channel.
     */
    public static LoginStub newStub(Channel channel) {
        return new LoginStub(channel);
    }

    /**
     * Calls made through the returned stub hold the calling thread until the reply or the error
     * arrives.
     */
    public static LoginBlockingStub newBlockingStub(Channel channel) {
        return new LoginBlockingStub(channel);
    }

    /**
     * Calls made through the returned stub return a ListenableFuture at once instead of blocking
     * or taking an observer.
     */
    public static LoginFutureStub newFutureStub(Channel channel) {
        return new LoginFutureStub(channel);
    }

    /**
     * One generic class serves every message type. The id passed to the constructor fixes which
     * LoginProto class newInstance builds, and the type argument given at each use in the
     * descriptors must name that same class; for example, new
     * NanoFactory<LoginProto.Reply>(ARG_OUT_METHOD_ACTIVE) builds Reply.
     */
    @SuppressWarnings("rawtypes")
    private static final class NanoFactory<T extends MessageNano>
            implements MessageNanoFactory<T> {
        /**
         * Set once and never changed, so a factory always builds the same class and can be shared
         * by concurrent calls.
         */
        private final int id;

        NanoFactory(int id) {
            this.id = id;
        }

        /**
         * The nano marshaller calls this each time it parses a message and merges the received
         * bytes into the result. It therefore returns a new, empty message on every call and never
         * a shared one.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T newInstance() {
            MessageNano instance;
            // For example, id 5 matches ARG_OUT_METHOD_LOGIN_BY_ACCOUNT and yields a new
            // LoginReply, and id 10 matches ARG_IN_METHOD_ACTH_CODE and yields a new
            // AuthCodeRequest.
            switch (id) {
                case ARG_IN_METHOD_ACTIVE:
                    instance = new LoginProto.DeviceInfo();
                    break;
                case ARG_OUT_METHOD_ACTIVE:
                    instance = new LoginProto.Reply();
                    break;
                case ARG_IN_METHOD_REGISTER:
                    instance = new LoginProto.RegisterRequest();
                    break;
                case ARG_OUT_METHOD_REGISTER:
                    instance = new LoginProto.LoginReply();
                    break;
                case ARG_IN_METHOD_LOGIN_BY_ACCOUNT:
                    instance = new LoginProto.AccountLoginRequest();
                    break;
                case ARG_OUT_METHOD_LOGIN_BY_ACCOUNT:
                    instance = new LoginProto.LoginReply();
                    break;
                case ARG_IN_METHOD_LOGIN_BY_PHONE:
                    instance = new LoginProto.PhoneLoginRequest();
                    break;
                case ARG_OUT_METHOD_LOGIN_BY_PHONE:
                    instance = new LoginProto.LoginReply();
                    break;
                case ARG_IN_METHOD_AUTO_LOGIN:
                    instance = new LoginProto.AutoLoginRequest();
                    break;
                case ARG_OUT_METHOD_AUTO_LOGIN:
                    instance = new LoginProto.LoginReply();
                    break;
                case ARG_IN_METHOD_ACTH_CODE:
                    instance = new LoginProto.AuthCodeRequest();
                    break;
                case ARG_OUT_METHOD_ACTH_CODE:
                    instance = new LoginProto.Reply();
                    break;
                case ARG_IN_METHOD_BINDING_PHONE:
                    instance = new LoginProto.BindingPhoneRequest();
                    break;
                case ARG_OUT_METHOD_BINDING_PHONE:
                    instance = new LoginProto.LoginReply();
                    break;
                case ARG_IN_METHOD_CHANGE_PASSWORD:
                    instance = new LoginProto.ChangePassWordRequest();
                    break;
                case ARG_OUT_METHOD_CHANGE_PASSWORD:
                    instance = new LoginProto.Reply();
                    break;
                default:
                    // Reached only for an id with no case. Each id the descriptors pass in has a
                    // case, so adding an RPC also means adding its two cases here.
                    throw new AssertionError();
            }
            // The cast is unchecked because of erasure. If an id were paired with the wrong type
            // argument, nothing would fail here; a ClassCastException would appear later, where
            // the message is used as T.
            return (T) instance;
        }
    }

    /**
     * The callback contract, implemented by both the async client stub and server code. Each
     * method takes one request and reports back through the observer, normally with one onNext
     * followed by onCompleted, or with onError.
     */
    public static interface Login {

        /**
         * Takes a DeviceInfo and answers with a plain Reply, not a LoginReply.
         */
        void active(LoginProto.DeviceInfo request,
                    io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver);

        /**
         * Register, the three login methods and bindingPhone all answer with LoginReply. The
         * remaining methods answer with Reply.
         */
        void register(LoginProto.RegisterRequest request,
                      io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver);

        void loginByAccount(LoginProto.AccountLoginRequest request,
                            io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver);

        void loginByPhone(LoginProto.PhoneLoginRequest request,
                          io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver);

        void autoLogin(LoginProto.AutoLoginRequest request,
                       io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver);

        void acthCode(LoginProto.AuthCodeRequest request,
                      io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver);

        void bindingPhone(LoginProto.BindingPhoneRequest request,
                          io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver);

        void changePassword(LoginProto.ChangePassWordRequest request,
                            io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver);
    }

    /**
     * The same eight RPCs as Login, but each method returns the reply directly. LoginBlockingStub
     * implements it.
     */
    public static interface LoginBlockingClient {

        public LoginProto.Reply active(LoginProto.DeviceInfo request);

        public LoginProto.LoginReply register(LoginProto.RegisterRequest request);

        public LoginProto.LoginReply loginByAccount(LoginProto.AccountLoginRequest request);

        public LoginProto.LoginReply loginByPhone(LoginProto.PhoneLoginRequest request);

        public LoginProto.LoginReply autoLogin(LoginProto.AutoLoginRequest request);

        public LoginProto.Reply acthCode(LoginProto.AuthCodeRequest request);

        public LoginProto.LoginReply bindingPhone(LoginProto.BindingPhoneRequest request);

        public LoginProto.Reply changePassword(LoginProto.ChangePassWordRequest request);
    }

    /**
     * The same eight RPCs as Login, but each method returns a ListenableFuture of the reply.
     * LoginFutureStub implements it.
     */
    public static interface LoginFutureClient {

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> active(
                LoginProto.DeviceInfo request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> register(
                LoginProto.RegisterRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> loginByAccount(
                LoginProto.AccountLoginRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> loginByPhone(
                LoginProto.PhoneLoginRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> autoLogin(
                LoginProto.AutoLoginRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> acthCode(
                LoginProto.AuthCodeRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> bindingPhone(
                LoginProto.BindingPhoneRequest request);

        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> changePassword(
                LoginProto.ChangePassWordRequest request);
    }

    /**
     * Async client: each method starts a call and returns at once, and the reply or the failure
     * reaches the caller's observer later.
     */
    public static class LoginStub extends io.grpc.stub.AbstractStub<LoginStub>
            implements Login {
        /**
         * Private, so instances come only from newStub or from build.
         */
        private LoginStub(io.grpc.Channel channel) {
            super(channel);
        }

        /**
         * Used by build when AbstractStub derives a copy with new CallOptions.
         */
        private LoginStub(io.grpc.Channel channel,
                          io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this when it makes a changed copy, for example through
         * withDeadlineAfter or withCallCredentials, so the copy is still a LoginStub. The original
         * stub keeps its own options.
         */
        @Override
        protected LoginStub build(io.grpc.Channel channel,
                                  io.grpc.CallOptions callOptions) {
            return new LoginStub(channel, callOptions);
        }

        /**
         * Takes no return value; all results go to responseObserver.
         */
        @Override
        public void active(LoginProto.DeviceInfo request,
                           io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // Each invocation creates a new ClientCall from the descriptor and this stub's current
            // options. asyncUnaryCall sends the single request, half-closes the call, and delivers
            // the one reply or the error status to responseObserver.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_ACTIVE, getCallOptions()), request, responseObserver);
        }

        @Override
        public void register(LoginProto.RegisterRequest request,
                             io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            // The reply bytes are parsed into a LoginReply built by the NanoFactory with id 3.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_REGISTER, getCallOptions()), request, responseObserver);
        }

        @Override
        public void loginByAccount(LoginProto.AccountLoginRequest request,
                                   io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            // Same flow as active. The request is serialized by the marshaller of
            // METHOD_LOGIN_BY_ACCOUNT, and the reply is parsed into a LoginReply built from id 5.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_LOGIN_BY_ACCOUNT, getCallOptions()), request, responseObserver);
        }

        @Override
        public void loginByPhone(LoginProto.PhoneLoginRequest request,
                                 io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_LOGIN_BY_PHONE, getCallOptions()), request, responseObserver);
        }

        @Override
        public void autoLogin(LoginProto.AutoLoginRequest request,
                              io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            // The deadline and credentials in getCallOptions apply to this call only; they come
            // from how the stub was built or copied.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_AUTO_LOGIN, getCallOptions()), request, responseObserver);
        }

        @Override
        public void acthCode(LoginProto.AuthCodeRequest request,
                             io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // Sent under the method name "ActhCode" with an AuthCodeRequest, and answered with a
            // Reply built from id 11.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_ACTH_CODE, getCallOptions()), request, responseObserver);
        }

        @Override
        public void bindingPhone(LoginProto.BindingPhoneRequest request,
                                 io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_BINDING_PHONE, getCallOptions()), request, responseObserver);
        }

        @Override
        public void changePassword(LoginProto.ChangePassWordRequest request,
                                   io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // The reply is parsed into a Reply built from id 15.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_CHANGE_PASSWORD, getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client: each method waits for the call to finish and then returns the reply.
     */
    public static class LoginBlockingStub extends io.grpc.stub.AbstractStub<LoginBlockingStub>
            implements LoginBlockingClient {
        private LoginBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private LoginBlockingStub(io.grpc.Channel channel,
                                  io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected LoginBlockingStub build(io.grpc.Channel channel,
                                          io.grpc.CallOptions callOptions) {
            return new LoginBlockingStub(channel, callOptions);
        }

        @Override
        public LoginProto.Reply active(LoginProto.DeviceInfo request) {
            // blockingUnaryCall waits on the calling thread until the reply arrives and returns
            // it. A non-OK status is thrown as a StatusRuntimeException instead of being returned.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_ACTIVE, getCallOptions(), request);
        }

        @Override
        public LoginProto.LoginReply register(LoginProto.RegisterRequest request) {
            // Returns the parsed LoginReply, or throws if the call fails or its deadline passes.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_REGISTER, getCallOptions(), request);
        }

        @Override
        public LoginProto.LoginReply loginByAccount(LoginProto.AccountLoginRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_LOGIN_BY_ACCOUNT, getCallOptions(), request);
        }

        @Override
        public LoginProto.LoginReply loginByPhone(LoginProto.PhoneLoginRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_LOGIN_BY_PHONE, getCallOptions(), request);
        }

        @Override
        public LoginProto.LoginReply autoLogin(LoginProto.AutoLoginRequest request) {
            // This overload takes the channel and options directly and builds the ClientCall
            // inside ClientCalls.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_AUTO_LOGIN, getCallOptions(), request);
        }

        @Override
        public LoginProto.Reply acthCode(LoginProto.AuthCodeRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_ACTH_CODE, getCallOptions(), request);
        }

        @Override
        public LoginProto.LoginReply bindingPhone(LoginProto.BindingPhoneRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_BINDING_PHONE, getCallOptions(), request);
        }

        @Override
        public LoginProto.Reply changePassword(LoginProto.ChangePassWordRequest request) {
            // Returns the parsed Reply, or throws StatusRuntimeException as the other blocking
            // methods do.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_CHANGE_PASSWORD, getCallOptions(), request);
        }
    }

    /**
     * Future client: each method starts a call and returns a ListenableFuture that completes when
     * the call ends.
     */
    public static class LoginFutureStub extends io.grpc.stub.AbstractStub<LoginFutureStub>
            implements LoginFutureClient {
        private LoginFutureStub(io.grpc.Channel channel) {
            super(channel);
        }

        private LoginFutureStub(io.grpc.Channel channel,
                                io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected LoginFutureStub build(io.grpc.Channel channel,
                                        io.grpc.CallOptions callOptions) {
            return new LoginFutureStub(channel, callOptions);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> active(
                LoginProto.DeviceInfo request) {
            // The future completes with the reply, or fails with the call's status exception.
            // Cancelling the future also cancels the call.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_ACTIVE, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> register(
                LoginProto.RegisterRequest request) {
            // Completes with a LoginReply parsed from the response bytes using the factory with id
            // 3.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_REGISTER, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> loginByAccount(
                LoginProto.AccountLoginRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_LOGIN_BY_ACCOUNT, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> loginByPhone(
                LoginProto.PhoneLoginRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_LOGIN_BY_PHONE, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> autoLogin(
                LoginProto.AutoLoginRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_AUTO_LOGIN, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> acthCode(
                LoginProto.AuthCodeRequest request) {
            // Completes with a Reply. The call goes out under the name "ActhCode" with an
            // AuthCodeRequest.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_ACTH_CODE, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.LoginReply> bindingPhone(
                LoginProto.BindingPhoneRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_BINDING_PHONE, getCallOptions()), request);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<LoginProto.Reply> changePassword(
                LoginProto.ChangePassWordRequest request) {
            // Completes with a Reply built from id 15, as changePassword does on the other two
            // stubs.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_CHANGE_PASSWORD, getCallOptions()), request);
        }
    }

    /**
     * Base class for server code. A subclass overrides only the RPCs it serves, and bindService
     * registers all eight; any RPC not overridden still has a handler that replies with an error.
     */
    public static abstract class AbstractLogin implements Login, io.grpc.BindableService {

        @Override
        public void active(LoginProto.DeviceInfo request,
                           io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // Sends an UNIMPLEMENTED status to the client instead of a reply. The request is not
            // read.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_ACTIVE, responseObserver);
        }

        @Override
        public void register(LoginProto.RegisterRequest request,
                             io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            // Same default as active: a call to Register that is not overridden ends with
            // UNIMPLEMENTED.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_REGISTER, responseObserver);
        }

        @Override
        public void loginByAccount(LoginProto.AccountLoginRequest request,
                                   io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_LOGIN_BY_ACCOUNT, responseObserver);
        }

        @Override
        public void loginByPhone(LoginProto.PhoneLoginRequest request,
                                 io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_LOGIN_BY_PHONE, responseObserver);
        }

        @Override
        public void autoLogin(LoginProto.AutoLoginRequest request,
                              io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_AUTO_LOGIN, responseObserver);
        }

        @Override
        public void acthCode(LoginProto.AuthCodeRequest request,
                             io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // A subclass that serves ActhCode must override acthCode, the name used by the Login
            // interface.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_ACTH_CODE, responseObserver);
        }

        @Override
        public void bindingPhone(LoginProto.BindingPhoneRequest request,
                                 io.grpc.stub.StreamObserver<LoginProto.LoginReply> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_BINDING_PHONE, responseObserver);
        }

        @Override
        public void changePassword(LoginProto.ChangePassWordRequest request,
                                   io.grpc.stub.StreamObserver<LoginProto.Reply> responseObserver) {
            // Same default for ChangePassword; the responseObserver receives only the error.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_CHANGE_PASSWORD, responseObserver);
        }

        /**
         * Lets an instance be passed straight to a server builder as a BindableService.
         */
        @Override
        public ServerServiceDefinition bindService() {
            // Delegates to the static bindService with this object, so the handlers call back into
            // the subclass's overrides.
            return LoginGrpc.bindService(this);
        }
    }

    /**
     * These ids decide which interface method MethodHandlers calls. They are numbered apart from
     * the NanoFactory ids; for example, Register is 1 here but 2 and 3 there, and nothing converts
     * one into the other.
     */
    private static final int METHODID_ACTIVE                   = 0;
    private static final int METHODID_REGISTER                 = 1;
    private static final int METHODID_LOGIN_BY_ACCOUNT         = 2;
    private static final int METHODID_LOGIN_BY_PHONE           = 3;
    private static final int METHODID_AUTO_LOGIN               = 4;
    private static final int METHODID_ACTH_CODE                = 5;
    private static final int METHODID_BINDING_PHONE            = 6;
    private static final int METHODID_CHANGE_PASSWORD          = 7;

    /**
     * A single adapter class serves every RPC. bindService creates one instance per method with a
     * fixed id, and gRPC calls the matching invoke with the decoded request. It also implements
     * the streaming handler interfaces, but bindService wraps every instance with asyncUnaryCall.
     */
    private static class MethodHandlers<Req, Resp> implements
            ServerCalls.UnaryMethod<Req, Resp>,
            ServerCalls.ServerStreamingMethod<Req, Resp>,
            ServerCalls.ClientStreamingMethod<Req, Resp>,
            ServerCalls.BidiStreamingMethod<Req, Resp> {
        /**
         * The same object receives calls for all eight methods and may receive them at the same
         * time.
         */
        private final Login serviceImpl;
        /**
         * Fixed at construction, so each handler always sends requests to one method.
         */
        private final int methodId;

        public MethodHandlers(Login serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * The unchecked casts hold because bindService pairs each id with the descriptor whose
         * marshaller produced that request type. For example, METHODID_ACTIVE goes with
         * METHOD_ACTIVE, whose request marshaller yields DeviceInfo.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // Trace: a Register call reaches the handler built with id 1, which matches
            // METHODID_REGISTER and calls serviceImpl.register with the request cast to
            // RegisterRequest.
            switch (methodId) {
                case METHODID_ACTIVE:
                    serviceImpl.active((LoginProto.DeviceInfo) request,
                            (io.grpc.stub.StreamObserver<LoginProto.Reply>) responseObserver);
                    break;
                case METHODID_REGISTER:
                    serviceImpl.register((LoginProto.RegisterRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.LoginReply>) responseObserver);
                    break;
                case METHODID_LOGIN_BY_ACCOUNT:
                    serviceImpl.loginByAccount((LoginProto.AccountLoginRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.LoginReply>) responseObserver);
                    break;
                case METHODID_LOGIN_BY_PHONE:
                    serviceImpl.loginByPhone((LoginProto.PhoneLoginRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.LoginReply>) responseObserver);
                    break;
                case METHODID_AUTO_LOGIN:
                    serviceImpl.autoLogin((LoginProto.AutoLoginRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.LoginReply>) responseObserver);
                    break;
                case METHODID_ACTH_CODE:
                    serviceImpl.acthCode((LoginProto.AuthCodeRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.Reply>) responseObserver);
                    break;
                case METHODID_BINDING_PHONE:
                    serviceImpl.bindingPhone((LoginProto.BindingPhoneRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.LoginReply>) responseObserver);
                    break;
                case METHODID_CHANGE_PASSWORD:
                    serviceImpl.changePassword((LoginProto.ChangePassWordRequest) request,
                            (io.grpc.stub.StreamObserver<LoginProto.Reply>) responseObserver);
                    break;
                default:
                    // Reached only for an id with no case. Every id bindService uses has one, so
                    // adding an RPC also means adding its case here.
                    throw new AssertionError();
            }
        }

        /**
         * This is the streaming entry point. Every method bindService registers is unary, so the
         * switch has no case and throws AssertionError for any id.
         */
        @SuppressWarnings("unchecked")
        @Override
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Builds the definition under SERVICE_NAME and registers each descriptor with a unary handler
     * that carries the matching method id. If a descriptor were given the wrong id, its requests
     * would go to the wrong interface method and fail the casts in invoke. serviceImpl is
     * referenced, not copied, so the same object handles every call.
     */
    public static ServerServiceDefinition bindService(final Login serviceImpl) {
        // Registers all eight methods, one addMethod each. An RPC with no addMethod here would be
        // unknown to the server even if its descriptor and interface method exist.
        return ServerServiceDefinition.builder(SERVICE_NAME)
                .addMethod(
                        METHOD_ACTIVE,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.DeviceInfo,
                                LoginProto.Reply>(
                                serviceImpl, METHODID_ACTIVE)))
                .addMethod(
                        METHOD_REGISTER,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.RegisterRequest,
                                LoginProto.LoginReply>(
                                serviceImpl, METHODID_REGISTER)))
                .addMethod(
                        METHOD_LOGIN_BY_ACCOUNT,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.AccountLoginRequest,
                                LoginProto.LoginReply>(
                                serviceImpl, METHODID_LOGIN_BY_ACCOUNT)))
                .addMethod(
                        METHOD_LOGIN_BY_PHONE,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.PhoneLoginRequest,
                                LoginProto.LoginReply>(
                                serviceImpl, METHODID_LOGIN_BY_PHONE)))
                .addMethod(
                        METHOD_AUTO_LOGIN,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.AutoLoginRequest,
                                LoginProto.LoginReply>(
                                serviceImpl, METHODID_AUTO_LOGIN)))
                .addMethod(
                        METHOD_ACTH_CODE,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.AuthCodeRequest,
                                LoginProto.Reply>(
                                serviceImpl, METHODID_ACTH_CODE)))
                .addMethod(
                        METHOD_BINDING_PHONE,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.BindingPhoneRequest,
                                LoginProto.LoginReply>(
                                serviceImpl, METHODID_BINDING_PHONE)))
                .addMethod(
                        METHOD_CHANGE_PASSWORD,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<LoginProto.ChangePassWordRequest,
                                LoginProto.Reply>(
                                serviceImpl, METHODID_CHANGE_PASSWORD)))
                .build();
    }
}
