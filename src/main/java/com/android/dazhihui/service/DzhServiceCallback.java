/*
 * Defines a Binder callback interface with two notifications, data changed and service stopped,
 * together with an AIDL-style stub and proxy. The receiving side subclasses the stub, which
 * unpacks incoming transaction codes and calls the matching abstract method. asInterface returns
 * the local object when caller and stub share a process; otherwise it wraps the binder in a proxy
 * that turns each call into a synchronous transaction. Both sides must agree on the descriptor
 * string and on the transaction codes.
 */
package com.android.dazhihui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DzhServiceCallback extends IInterface {

	public abstract void onDataChanged() throws RemoteException;

	public abstract void onServiceStopped() throws RemoteException;

	public static abstract class CallbackStub extends Binder implements
			DzhServiceCallback {
		/**
		 * The proxy writes this descriptor as the interface token and the stub checks it with
		 * enforceInterface, so changing it on only one side makes every call fail.
		 */
		private static final String DESCRIPTOR = "com.android.dazhihui.service.IDzhServiceCallback";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, so reordering them breaks calls from a
		 * peer built with the old numbering.
		 */
		static final int TRANSACTION_onDataChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onServiceStopped = IBinder.FIRST_CALL_TRANSACTION + 1;

		/** Construct the stub and attach it to the interface. */
		public CallbackStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.android.dazhihui.service.IDzhServiceCallback
		 * interface, generating a proxy if needed.
		 */
		public static DzhServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// queryLocalInterface gives a non-null result only when this binder is a stub living
			// in the same process, and calls then skip parceling entirely.
			if (((iin != null) && (iin instanceof DzhServiceCallback))) {
				return ((DzhServiceCallback) iin);
			}
			return new CallbackProxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// This answers a descriptor query from the framework and needs no interface-token
			// check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onDataChanged: {
				data.enforceInterface(DESCRIPTOR);
				this.onDataChanged();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onServiceStopped: {
				data.enforceInterface(DESCRIPTOR);
				this.onServiceStopped();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class CallbackProxy implements DzhServiceCallback {
			private IBinder mRemote;

			CallbackProxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public final void onDataChanged() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
					// Flags 0 makes the call block until the remote method returns, and
					// readException rethrows any exception the stub side wrote into the reply.
					mRemote.transact(TRANSACTION_onDataChanged, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool in finally, even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			public final void onServiceStopped() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
					mRemote.transact(TRANSACTION_onServiceStopped, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

}
