/*
 * Contract for counting user actions and sessions, deciding when to ask for a rating, and
 * disabling that prompt.
 */
package pics.phocus.autocrop.apprater

interface AppRater {

    fun incrementActions()
    fun incrementSessions()
    fun request(): Boolean
    fun turnOff()
}
