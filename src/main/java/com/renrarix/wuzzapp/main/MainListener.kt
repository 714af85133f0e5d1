/*
 * Calls that MainActivity forwards to the Send screen: after sign-in, when a history row is
 * chosen, and with the picked contacts.
 */
package com.renrarix.wuzzapp.main

import com.renrarix.wuzzapp.model.Message
import com.wafflecopter.multicontactpicker.ContactResult

/**
 * What MainActivity hands on to the Send screen.
 */
interface MainListener {
    fun onLoggedIn()
    fun populateMessage(message: Message)
    fun onContactReceived(contacts: List<ContactResult>)
}
