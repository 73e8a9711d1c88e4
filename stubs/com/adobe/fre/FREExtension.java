// Stand-in for Adobe AIR's FREExtension (the AIR runtime's Java API): the initializer that AIR
// instantiates with no arguments.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
