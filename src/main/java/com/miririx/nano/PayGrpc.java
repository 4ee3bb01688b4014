/*
 * The gRPC binding of the unary call BuildOrder, full name "SDKProto.Pay/BuildOrder", for both
 * client and server. A client gets a PayBlockingStub from newBlockingStub and calls buildOrder,
 * which sends an Order and waits for an OrderReply. A server extends AbstractPay, overrides
 * buildOrder, and bindService routes each call through MethodHandlers to it. Messages cross the
 * wire through nano marshallers that get empty instances to parse into from NanoFactory.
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
 * The pay service: makes an order before the channel charges it.
 */
public class PayGrpc {

    private PayGrpc() {}

    public static final String SERVICE_NAME = "SDKProto.Pay";

    /**
     * Ids that tell NanoFactory which message class to build: the request or the reply.
     */
    private static final int ARG_IN_METHOD_BUILD_ORDER                  = 0;
    private static final int ARG_OUT_METHOD_BUILD_ORDER                 = 1;

    // Static method descriptors.
    public static final MethodDescriptor<PayProto.Order,
            PayProto.OrderReply> METHOD_BUILD_ORDER =
            MethodDescriptor.create(
                    MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "SDKProto.Pay", "BuildOrder"),
                    NanoUtils.marshaller(new NanoFactory<PayProto.Order>(ARG_IN_METHOD_BUILD_ORDER)),
                    NanoUtils.marshaller(new NanoFactory<PayProto.OrderReply>(ARG_OUT_METHOD_BUILD_ORDER)));

    /**
     * The stub keeps the given channel with default call options.
     */
    public static PayBlockingStub newBlockingStub(Channel channel) {
        return new PayBlockingStub(channel);
    }

    @SuppressWarnings("rawtypes")
    private static final class NanoFactory<T extends MessageNano>
            implements MessageNanoFactory<T> {
        private final int id;

        /**
         * id must be one of the two ARG_ ids; any other makes newInstance throw AssertionError.
         */
        NanoFactory(int id) {
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T newInstance() {
            MessageNano instance;
            switch (id) {
                case ARG_IN_METHOD_BUILD_ORDER:
                    instance = new PayProto.Order();
                    break;
                case ARG_OUT_METHOD_BUILD_ORDER:
                    instance = new PayProto.OrderReply();
                    break;
                default:
                    throw new AssertionError();
            }
            // The cast is unchecked: the id given with each factory above must match its type
            // parameter.
            return (T) instance;
        }
    }

    public static interface Pay {

        void buildOrder(PayProto.Order request,
                   io.grpc.stub.StreamObserver<PayProto.OrderReply> responseObserver);
    }

    public static interface PayBlockingClient {

        public PayProto.OrderReply buildOrder(PayProto.Order request);
    }

    public static class PayBlockingStub extends io.grpc.stub.AbstractStub<PayBlockingStub>
            implements PayBlockingClient {
        /**
         * Private: clients get a stub through newBlockingStub.
         */
        private PayBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private PayBlockingStub(io.grpc.Channel channel,
                                  io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected PayBlockingStub build(io.grpc.Channel channel,
                                          io.grpc.CallOptions callOptions) {
            // AbstractStub calls build to make a copy whenever call options change, e.g. through
            // withDeadlineAfter, so every copy keeps this type.
            return new PayBlockingStub(channel, callOptions);
        }

        @Override
        public PayProto.OrderReply buildOrder(PayProto.Order request) {
            // Blocks the calling thread until the reply arrives; a failed call throws
            // StatusRuntimeException.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_BUILD_ORDER, getCallOptions(), request);
        }
    }

    public static abstract class AbstractPay implements Pay, io.grpc.BindableService {

        @Override
        public void buildOrder(PayProto.Order request,
                          io.grpc.stub.StreamObserver<PayProto.OrderReply> responseObserver) {
            // Default for a server that does not override it: answers the client with status
            // UNIMPLEMENTED.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_BUILD_ORDER, responseObserver);
        }

        @Override
        public ServerServiceDefinition bindService() {
            return PayGrpc.bindService(this);
        }
    }

    /**
     * The id MethodHandlers switches on to find the method to call.
     */
    private static final int METHODID_BUILD_ORDER                   = 0;

    private static class MethodHandlers<Req, Resp> implements
            ServerCalls.UnaryMethod<Req, Resp>,
            ServerCalls.ServerStreamingMethod<Req, Resp>,
            ServerCalls.ClientStreamingMethod<Req, Resp>,
            ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final Pay serviceImpl;
        private final int methodId;

        public MethodHandlers(Pay serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // Only the unary form has a method; any other id is an error.
            switch (methodId) {
                case METHODID_BUILD_ORDER:
                    serviceImpl.buildOrder((PayProto.Order) request,
                            (io.grpc.stub.StreamObserver<PayProto.OrderReply>) responseObserver);
                    break;
                default:
                    throw new AssertionError();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // bindService registers only a unary call, so this streaming entry has no case.
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    public static ServerServiceDefinition bindService(final Pay serviceImpl) {
        // Registers the one method under SERVICE_NAME; its requests go to MethodHandlers with
        // METHODID_BUILD_ORDER.
        return ServerServiceDefinition.builder(SERVICE_NAME)
                .addMethod(
                        METHOD_BUILD_ORDER,
                        ServerCalls.asyncUnaryCall(new MethodHandlers<PayProto.Order,
                                PayProto.OrderReply>(
                                serviceImpl, METHODID_BUILD_ORDER)))
                .build();
    }
}
