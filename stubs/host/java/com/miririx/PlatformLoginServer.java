// Stands in for the platform login gRPC service: turns a channel's user id and token into a platform session.
package com.miririx;

import com.miririx.nano.PlatformLoginGrpc;
import com.miririx.nano.PlatformProto;

import io.grpc.Server;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformLoginServer extends PlatformLoginGrpc.AbstractPlatformLogin {

  public static Server start() throws IOException {
    NKConfig config = NKConfig.getInstatnce();
    return NettyServerBuilder.forAddress(new InetSocketAddress(config.getPlatformHost(), config.getPlatformPort()))
        .addService(new PlatformLoginServer()).build().start();
  }

  @Override
  public void login(PlatformProto.LoginRequest request, StreamObserver<PlatformProto.LoginReply> observer) {
    PlatformProto.LoginReply reply = new PlatformProto.LoginReply();
    reply.result = !request.uUID.isEmpty() && !request.token.isEmpty();
    if (reply.result) {
      String channel = request.deviceInfo == null ? "" : request.deviceInfo.channel;
      reply.uUID = channel + ":" + request.uUID;
      reply.token = UUID.nameUUIDFromBytes((reply.uUID + "/" + request.token).getBytes()).toString();
      try {
        reply.extra = new JSONObject().put("UserID", request.uUID).toString();
      } catch (JSONException e) {
        observer.onError(e);
        return;
      }
    }
    observer.onNext(reply);
    observer.onCompleted();
  }
}
