/*
 * Wraps constructor and lookup calls on Android and JDK classes in static methods, so callers
 * reach them through one object; the methods keep no state and can be called in any order.
 */
package okio

import android.database.CursorWindow
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

// Outlined calls to platform APIs.
public object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {

  @JvmStatic
  public fun doNothing(): Unit {}

  @JvmStatic
  public fun newCursorWindow(name: String, cursorWindowSize: Long): CursorWindow {
    // cursorWindowSize sets the window's capacity in bytes.
    return CursorWindow(name, cursorWindowSize)
  }

  @JvmStatic
  public fun getCachedValue(kotlinxCoroutinesInternalClassValueCtorCacheCache1: `ClassValueCtorCache$cache$1`, type: Class<*>): Any? {
    // The lookup, and any value creation, happens inside the passed cache's own get.
    return kotlinxCoroutinesInternalClassValueCtorCacheCache1.get(type)
  }

  @JvmStatic
  public fun newStringJoiner(p0: CharSequence, p1: CharSequence, p2: CharSequence): StringJoiner {
    // p0 is the delimiter, p1 the prefix and p2 the suffix, so joining "a" and "b" with ",", "["
    // and "]" gives "[a,b]".
    return StringJoiner(p0, p1, p2)
  }

  @JvmStatic
  public fun newCompletableFuture(): CompletableFuture<Any> {
    // The future starts incomplete, and only the caller completes it.
    return CompletableFuture<Any>()
  }
}
