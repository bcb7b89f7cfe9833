/**
 * Flags that pick the variant of the runtime. All are off for this applet.
 */
public class RuntimeConfig
{
    public boolean restrictMacroExt = false;
    public boolean saiaTarget = false;
    public boolean saiaCompatible = false;
    public boolean webfactoryTarget = false;
}
