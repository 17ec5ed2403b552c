// Stand-in for the app's backend: the routes of new connections, centres, media, tours, feed, help, contact us and chat.
package stubs.server

fun StubServer.connectionRoutes() {
}
