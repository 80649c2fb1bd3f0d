// Stand-in for the mocoplex adlib SDK's ad view core (the SDK is not served): a type only.
package com.mocoplex.adlib;

public class SubAdlibAdViewCore {
}
