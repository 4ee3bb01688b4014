/*
 * Binder interface for scheduling and clearing notifications across processes. Proxy writes the
 * interface token and arguments into a Parcel and makes a synchronous transact call.
 * Stub.onTransact checks the token, reads the arguments in the same order (id as int, time as
 * long, msg as String) and calls the implementation. A reply with no exception marks success.
 */
package com.melmemex.message;

import android.os.IBinder;

public interface IGamePushService extends android.os.IInterface {
	public void AddMessageInterface(int id,long time, String msg) throws android.os.RemoteException;
	public void removeAllMessage() throws android.os.RemoteException;
	public static abstract class Stub extends android.os.Binder implements IGamePushService {
		/**
		 * Token written by Proxy and checked by enforceInterface, so both sides must use the same
		 * string.
		 */
		private static final String DESCRIPTOR = "com.melmemex.message.IGamePushService";
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub when the binder lives in this process, and otherwise wraps the
		 * remote binder in a Proxy.
		 */
		public static IGamePushService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin!=null && (iin instanceof IGamePushService)){
				return (IGamePushService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Proxy and Stub share these codes. Changing their order or values breaks calls between
		 * processes.
		 */
		static final int TRANSACTION_AddMessageInterface = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removeAllMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_AddMessageInterface: {
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				long time = data.readLong();
				String msg = data.readString();
				this.AddMessageInterface(id,time, msg);
				// Lets the caller's readException return normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeAllMessage: {
				data.enforceInterface(DESCRIPTOR);
				this.removeAllMessage();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGamePushService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void AddMessageInterface(int id,long time, String msg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeLong(time);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_AddMessageInterface,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			

			@Override
			public void removeAllMessage() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_removeAllMessage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

	}

}
