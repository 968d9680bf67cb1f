/*
 * Callbacks a ping task calls before running and with its result.
 */
package com.lormebex.threehundredxgame

interface IfacePing {

    fun beforePing()
    fun onResultPing(result: String)

}
