/*
 * Declares Keys as a singleton object with no members.
 */
package com.eldarel.videostreaming.helper

object Keys
