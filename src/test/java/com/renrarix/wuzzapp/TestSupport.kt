/*
 * Helpers shared by the Robolectric tests: they step the main looper, start MainActivity, sign in,
 * read toasts and dialogs, read back what the app stored in Firestore, and run a local HTTP server
 * that refuses every request. Store tasks and listeners answer on the main thread, so each read
 * helper registers its callback, calls idle, and only then returns what the callback captured.
 * Without that idle, a read would return its starting value, an empty list or null.
 */
package com.renrarix.wuzzapp

import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.model.Message
import com.renrarix.wuzzapp.model.User
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

/** Runs the main thread a few frames on, giving background threads (HTTP, Picasso) time to answer. */
fun idle(rounds: Int = 5) = repeat(rounds) {
    // The real sleep gives other threads time to post back before the looper advances 20 ms of
    // scheduler time. With the default of 5 rounds this is about 50 ms of sleep and 100 ms of
    // looper time.
    Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

fun waitUntil(condition: () -> Boolean) {
    // Polls up to 1000 times with one idle round each, and each round sleeps at least 10 ms, so it
    // gives up after roughly 10 seconds. The last assertTrue turns a condition that is still false
    // into a test failure.
    repeat(1000) { if (condition()) return; idle(1) }
    assertTrue("timed out", condition())
}

/**
 * setup() takes the activity through create, start and resume; the idle after it lets work the
 * activity posted during start-up run first.
 */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun signIn(): String {
    // The returned task is not awaited: currentUser is read straight after the call, and the !!
    // throws if no user is set by then.
    FirebaseAuth.getInstance().signInAnonymously()
    return FirebaseAuth.getInstance().currentUser!!.uid
}

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Throws if no dialog was shown or the latest one is not a support AlertDialog. It gives null when
 * the dialog has no message view.
 */
fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString()

/**
 * which is a DialogInterface button constant such as BUTTON_POSITIVE.
 */
fun answerDialog(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()

fun messagesOf(uid: String?): List<Message> {
    var found: List<Message> = emptyList()
    // The listener lives for one idle only: the last snapshot delivered in that time wins, and
    // removing it afterwards stops later writes from changing found.
    val registration = FirebaseFirestore.getInstance().collection("messages").whereEqualTo("uid", uid)
            .addSnapshotListener { value, _ -> found = value!!.documents.map { it.toObject(Message::class.java)!! } }
    idle()
    registration.remove()
    return found
}

fun userOf(uid: String): User? {
    var user: User? = null
    // user stays null if the document does not exist or if the success listener has not run by the
    // end of idle.
    FirebaseFirestore.getInstance().document("users/$uid").get().addOnSuccessListener { user = it.toObject(User::class.java) }
    idle()
    return user
}

/** A service that answers every request with code 400, for the error branches. */
fun refusingService(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
        val reply = """{"code":400,"message":"Bad request"}""".toByteArray()
        // The HTTP status is 200 while the body says code 400, so callers see a successful
        // exchange and find the refusal only in the reply's code field.
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }
    start()
}

fun HttpServer.url() = "http://127.0.0.1:${address.port}"
