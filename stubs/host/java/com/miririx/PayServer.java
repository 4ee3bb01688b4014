// Stands in for the pay gRPC service: gives each order for a product an order id.
package com.miririx;

import com.miririx.nano.PayGrpc;
import com.miririx.nano.PayProto;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer extends PayGrpc.AbstractPay {
  private final AtomicLong orders = new AtomicLong();
  /** The orders built, as a run shows them. */
  public static final List<String> ORDERS = new CopyOnWriteArrayList<String>();

  public static Server start() throws IOException {
    NKConfig config = NKConfig.getInstatnce();
    return NettyServerBuilder.forAddress(new InetSocketAddress(config.getPayHost(), config.getPayPort()))
        .addService(new PayServer()).build().start();
  }

  @Override
  public void buildOrder(PayProto.Order order, StreamObserver<PayProto.OrderReply> observer) {
    if (order.productID.isEmpty()) {
      observer.onError(Status.INVALID_ARGUMENT.withDescription("order without a product").asRuntimeException());
      return;
    }
    PayProto.OrderReply reply = new PayProto.OrderReply();
    reply.orderID = order.channel + "-" + System.currentTimeMillis() + "-" + orders.incrementAndGet();
    ORDERS.add(reply.orderID + " product " + order.productID + " amount " + order.amount + " zone " + order.zoneID
        + " user " + order.userName + " owner " + order.uUID + " extra " + order.extra);
    System.out.println("pay server <- order " + ORDERS.get(ORDERS.size() - 1));
    observer.onNext(reply);
    observer.onCompleted();
  }
}
