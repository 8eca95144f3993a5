// Stand-in for Compose UI's Role.
package androidx.compose.ui.semantics

/**
 * Compose's Role is a value class with more roles.
 */
enum class Role { Button, Image }
