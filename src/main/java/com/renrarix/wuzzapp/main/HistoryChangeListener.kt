/*
 * Sign-in and sign-out events that MainActivity passes on to the History screen.
 */
package com.renrarix.wuzzapp.main

/**
 * What MainActivity tells the History screen when the signed-in user changes.
 */
interface HistoryChangeListener {
    fun onLogin()
    fun onLogout()
}
