/*
 * Callbacks through which ProfilePresenter drives the profile screen; ProfileActivity implements
 * them as dialogs, toasts, button text, field updates or panel visibility.
 */
package com.renrarix.wuzzapp.profile

import com.renrarix.wuzzapp.model.User

interface ProfileView {
    fun onConfirmToLogout()
    fun onConfirmToDisconnect()
    fun onShowLoading()
    fun onHideLoading()
    fun onDisconnectSuccess()
    fun onUserLoaded(user: User?)
    fun onUserUpdated()
    fun onUpdateFailed()
    fun onWaConnected()
    fun onWaDisonnected()
    fun onErrorRequest()
}
