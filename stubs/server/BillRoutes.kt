// Stand-in for the app's backend: the routes of bills, payments, bill PDFs and e-bill.
package stubs.server

fun StubServer.billRoutes() {
}
