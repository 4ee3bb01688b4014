/*
 * These tests check the nano-protobuf login gRPC code. One starts a Netty server with an anonymous
 * service and calls it over an OkHttp plaintext channel through the blocking stub, so the reply's
 * fields prove that the request arrived whole. The others encode and parse LoginReply, including
 * default fields and input that is too short.
 */
package com.miririx.nano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;

import org.junit.Test;

public class LoginGrpcTest {

    @Test
    public void blockingLoginGetsTheReplyTheServiceComputed() throws Exception {
        // Port 0 lets the system pick the port, and server.getPort() reads it back for the
        // channel.
        Server server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(new LoginGrpc.AbstractLogin() {
                    @Override
                    public void loginByAccount(LoginProto.AccountLoginRequest request,
                                               StreamObserver<LoginProto.LoginReply> observer) {
                        LoginProto.LoginReply reply = new LoginProto.LoginReply();
                        reply.uUID = "uuid-" + request.userName;
                        // Combines two top-level fields with the nested deviceInfo, so the nested
                        // message must cross the wire too.
                        reply.token = request.passWord + "@" + request.deviceInfo.iMEI;
                        observer.onNext(reply);
                        observer.onCompleted();
                    }
                }).build().start();
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.getPort())
                .usePlaintext().build();
        try {
            LoginProto.AccountLoginRequest request = new LoginProto.AccountLoginRequest();
            request.userName = "alice";
            request.passWord = "pw";
            request.deviceInfo = new LoginProto.DeviceInfo();
            request.deviceInfo.iMEI = "860000";
            LoginProto.LoginReply reply = LoginGrpc.newBlockingStub(channel).loginByAccount(request);
            assertEquals("uuid-alice", reply.uUID);
            assertEquals("pw@860000", reply.token);
        } finally {
            // Both shut down in finally, so a failed assertion does not leave the port or its
            // threads open.
            channel.shutdownNow();
            server.shutdownNow();
        }
    }

    @Test
    public void messagesKeepTheirFieldsAndWriteNothingForDefaults() throws Exception {
        // A message holding only defaults encodes to zero bytes.
        assertEquals(0, MessageNano.toByteArray(new LoginProto.LoginReply()).length);
        LoginProto.LoginReply reply = new LoginProto.LoginReply();
        reply.uUID = "u";
        reply.phone = "139";
        LoginProto.LoginReply back = LoginProto.LoginReply.parseFrom(MessageNano.toByteArray(reply));
        assertEquals("u", back.uUID);
        // An unset string field parses back as "", not null.
        assertEquals("", back.token);
        assertEquals("139", back.phone);
    }

    @Test(expected = InvalidProtocolBufferNanoException.class)
    public void malformedBytesAreRefused() throws Exception {
        // field 1, length-delimited, claims 5 bytes but holds one
        LoginProto.LoginReply.parseFrom(new byte[] {10, 5, 'x'});
    }
}
