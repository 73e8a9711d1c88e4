// Stand-in for Adobe AIR's FREFunction (the AIR runtime's Java API): a native function that AIR
// calls by name.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
