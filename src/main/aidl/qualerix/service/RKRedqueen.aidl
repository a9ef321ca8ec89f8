package qualerix.service;

// No method: nothing calls one; RemoteServiceHelper only needs Stub.asInterface.
interface RKRedqueen {
}
