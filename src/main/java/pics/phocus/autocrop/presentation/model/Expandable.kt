/*
 * Declares one hook through which an implementer may toggle its expanded state.
 */
package pics.phocus.autocrop.presentation.model

interface Expandable {
    fun tryToggleExpanded()
}
