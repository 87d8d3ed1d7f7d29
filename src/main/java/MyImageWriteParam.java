import javax.imageio.plugins.jpeg.JPEGImageWriteParam;

// the JPEG writer's parameter, set to an explicit quality by fractalapp.writeJpegFile
class MyImageWriteParam extends JPEGImageWriteParam
{
	MyImageWriteParam()
	{
		super(null);
	}
}
