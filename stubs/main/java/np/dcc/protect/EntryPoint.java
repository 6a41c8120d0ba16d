package np.dcc.protect;

/**
 * Stand-in for the binder of GERenderer's native methods. On a device it binds the native engine;
 * here there is no engine to bind, so stub does nothing.
 */
public class EntryPoint
{
	public static void stub(int nIndex)
	{
	}
}
