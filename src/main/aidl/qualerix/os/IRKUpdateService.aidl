package qualerix.os;

// No method: nothing calls one; RemoteServiceHelper only needs Stub.asInterface.
interface IRKUpdateService {
}
