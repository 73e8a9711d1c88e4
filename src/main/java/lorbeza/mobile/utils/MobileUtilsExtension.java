package lorbeza.mobile.utils;

import lorbeza.extensions.Boilerplate;
import lorbeza.extensions.BoilerplateExtension;

/**
 * The mobile utils extension's initializer, which AIR instantiates with no arguments.
 */
public class MobileUtilsExtension extends BoilerplateExtension {
    public MobileUtilsExtension() {
        super(MobileUtilsExtensionContext.class, Boilerplate.Scope.SINGLETON);
    }
}
