/*
 * An unchecked exception holding cause and description texts, which toString reports.
 */
package com.norvetor.bossreng_ui_mod.client

class BRGSModPackMixinTerminateExClosure internal constructor(
    private val causeMsg: String,
    private val descMsg: String,
    message: String
) : RuntimeException(message) {
    /**
     * Leaves out the class name and the message given to RuntimeException.
     */
    override fun toString(): String = "Cause: $causeMsg\nDescription: $descMsg"
}
