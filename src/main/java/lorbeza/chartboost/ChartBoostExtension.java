package lorbeza.chartboost;

import shaded.chartboost.extensions.Boilerplate;
import shaded.chartboost.extensions.BoilerplateExtension;

/**
 * The Chartboost extension's initializer, which AIR instantiates with no arguments.
 */
public class ChartBoostExtension extends BoilerplateExtension {
    public ChartBoostExtension() {
        super(ChartBoostExtensionContext.class, Boilerplate.Scope.SINGLETON);
    }
}
