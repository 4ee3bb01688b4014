/*
 * Binds the single unary Login call of the SDKProto.PlatformLogin service to nano protobuf
 * messages, for both client and server. METHOD_LOGIN carries the full method name and two
 * marshallers, and each marshaller builds empty messages through NanoFactory, which picks the
 * message type by an integer id. Clients call through the blocking stub, which sends METHOD_LOGIN
 * over its channel. Servers extend AbstractPlatformLogin or pass any PlatformLogin to bindService,
 * whose MethodHandlers route incoming calls back to login by method id.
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
 * The platform login service: exchanges a channel's user id and token for the platform's uuid and token.
 */
public class PlatformLoginGrpc {

    private PlatformLoginGrpc() {}

    public static final String SERVICE_NAME = "SDKProto.PlatformLogin";

    /**
     * Ids that tell NanoFactory which message to build; each must match a case in newInstance, or
     * newInstance throws AssertionError.
     */
    private static final int ARG_IN_METHOD_LOGIN                  = 0;
    private static final int ARG_OUT_METHOD_LOGIN                 = 1;

    // Static method descriptors.
    public static final MethodDescriptor<PlatformProto.LoginRequest,
            PlatformProto.LoginReply> METHOD_LOGIN =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.PlatformLogin", "Login"),
                    NanoUtils.marshaller(new NanoFactory<PlatformProto.LoginRequest>(ARG_IN_METHOD_LOGIN)),
                    NanoUtils.marshaller(new NanoFactory<PlatformProto.LoginReply>(ARG_OUT_METHOD_LOGIN)));

    /**
     * Each call makes a new stub on the channel with default call options; options such as
     * deadlines are added through the AbstractStub builders, which go through build.
     */
    public static PlatformLoginBlockingStub newBlockingStub(Channel channel) {
        return new PlatformLoginBlockingStub(channel);
    }

    @SuppressWarnings("rawtypes")
    private static final class NanoFactory<T extends MessageNano>
            implements MessageNanoFactory<T> {
        private final int id;

        NanoFactory(int id) {
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T newInstance() {
            MessageNano instance;
            // The marshaller calls this for each message it parses, so every call returns a new,
            // cleared instance; the unchecked cast holds only because each factory is built with
            // the id that matches its type parameter.
            switch (id) {
                case ARG_IN_METHOD_LOGIN:
                    instance = new PlatformProto.LoginRequest();
                    break;
                case ARG_OUT_METHOD_LOGIN:
                    instance = new PlatformProto.LoginReply();
                    break;
                default:
                    throw new AssertionError();
            }
            return (T) instance;
        }
    }

    public static interface PlatformLogin {

        void login(PlatformProto.LoginRequest request,
                   io.grpc.stub.StreamObserver<PlatformProto.LoginReply> responseObserver);
    }

    public static interface PlatformLoginBlockingClient {

        public PlatformProto.LoginReply login(PlatformProto.LoginRequest request);
    }

    public static class PlatformLoginBlockingStub extends io.grpc.stub.AbstractStub<PlatformLoginBlockingStub>
            implements PlatformLoginBlockingClient {
        private PlatformLoginBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private PlatformLoginBlockingStub(io.grpc.Channel channel,
                                  io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected PlatformLoginBlockingStub build(io.grpc.Channel channel,
                                          io.grpc.CallOptions callOptions) {
            // AbstractStub calls this to make copies with changed call options, so the copy keeps
            // the channel and holds the new options.
            return new PlatformLoginBlockingStub(channel, callOptions);
        }

        @Override
        public PlatformProto.LoginReply login(PlatformProto.LoginRequest request) {
            // Blocks the calling thread until the server replies; a failed call surfaces as a
            // StatusRuntimeException rather than as a null reply.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_LOGIN, getCallOptions(), request);
        }
    }

    public static abstract class AbstractPlatformLogin implements PlatformLogin, io.grpc.BindableService {

        @Override
        public void login(PlatformProto.LoginRequest request,
                          io.grpc.stub.StreamObserver<PlatformProto.LoginReply> responseObserver) {
            // Subclasses that do not override login answer every call with the UNIMPLEMENTED
            // status.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_LOGIN, responseObserver);
        }

        @Override
        public ServerServiceDefinition bindService() {
            return PlatformLoginGrpc.bindService(this);
        }
    }

    /**
     * Routing id used by MethodHandlers; it is separate from the NanoFactory ids above, which pick
     * message types.
     */
    private static final int METHODID_LOGIN                   = 0;

    private static class MethodHandlers<Req, Resp> implements
            ServerCalls.UnaryMethod<Req, Resp>,
            ServerCalls.ServerStreamingMethod<Req, Resp>,
            ServerCalls.ClientStreamingMethod<Req, Resp>,
            ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final PlatformLogin serviceImpl;
        private final int methodId;

        public MethodHandlers(PlatformLogin serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // Only the unary path is reachable, since bindService registers login through
            // asyncUnaryCall; any other id is a programming error.
            switch (methodId) {
                case METHODID_LOGIN:
                    serviceImpl.login((PlatformProto.LoginRequest) request,
                            (io.grpc.stub.StreamObserver<PlatformProto.LoginReply>) responseObserver);
                    break;
                default:
                    throw new AssertionError();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // This service has no streaming method, so every streaming dispatch throws.
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    public static ServerServiceDefinition bindService(final PlatformLogin serviceImpl) {
        // The service name and METHOD_LOGIN's service part are the same string, so client calls to
        // SDKProto.PlatformLogin/Login reach this handler.
        return ServerServiceDefinition.builder(SERVICE_NAME)
                .addMethod(
                        METHOD_LOGIN,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<PlatformProto.LoginRequest,
                                PlatformProto.LoginReply>(
                                serviceImpl, METHODID_LOGIN)))
                .build();
    }
}
