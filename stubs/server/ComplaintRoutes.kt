// Stand-in for the app's backend: the routes of complaints and leakage and theft reports.
package stubs.server

fun StubServer.complaintRoutes() {
}
