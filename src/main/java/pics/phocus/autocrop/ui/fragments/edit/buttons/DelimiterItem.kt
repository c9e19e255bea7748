/*
 * Separator entry that carries no data; its holder binds nothing.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

class DelimiterItem : BaseButtonItem(DELIMITER_VIEW_TYPE)
