// Stand-in for IronSourceError of ironSource's mediation SDK (com.ironsource.sdk:mediationsdk), which can't be had here.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
}
