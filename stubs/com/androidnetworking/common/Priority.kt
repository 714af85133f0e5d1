/* Stand-in for Fast Android Networking's request priority (see AndroidNetworking). */
package com.androidnetworking.common

/**
 * Only IMMEDIATE exists here; Fast Android Networking's Priority also has LOW, MEDIUM and HIGH.
 */
enum class Priority { IMMEDIATE }
