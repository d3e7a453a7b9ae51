// Stand-in for a module placeholder of the usage-report SDK (a vendor SDK no registry serves).
package com.obrilor.sdk.reserved;

public final class EmptyMarker {
}
