import java.io.DataInputStream;
import java.io.InputStream;

// reads the thumbnail resource
class FractalInputStream extends DataInputStream
{
	FractalInputStream(InputStream in)
	{
		super(in);
	}
}
