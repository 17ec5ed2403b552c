// Stand-in for the app's backend: the routes of home dashboard, ads, linked accounts, notifications, about.
package stubs.server

fun StubServer.homeRoutes() {
}
