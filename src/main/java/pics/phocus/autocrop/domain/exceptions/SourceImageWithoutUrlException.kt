/*
 * An IOException subtype that carries no message and no cause.
 */
package pics.phocus.autocrop.domain.exceptions

import java.io.IOException

class SourceImageWithoutUrlException : IOException()
