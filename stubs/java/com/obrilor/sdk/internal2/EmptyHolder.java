// Stand-in for a module placeholder of the usage-report SDK (a vendor SDK no registry serves).
package com.obrilor.sdk.internal2;

public final class EmptyHolder {
}
