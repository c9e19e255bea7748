/*
 * An IOException subclass with no message or cause, caught by IOException handlers.
 */
package pics.phocus.autocrop.domain.exceptions

import java.io.IOException

class CroppedImageNotFound : IOException()
