// Stand-in for the statistics module of the usage-report SDK (a vendor SDK no registry serves).
package com.partner.analytics.module;

public final class StatisticModuleB {
}
