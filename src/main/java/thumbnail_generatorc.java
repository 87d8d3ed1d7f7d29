import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

// run by the build: writes the thumbnail resource fractalapp.thumbnail_filename into the folder args[0].
// Each record: 100x75 bytes, the top 8 bits of each point value, the colours (hue frequency and
// phase of red, green, blue as shorts), the fractal type delta and seed for fractalapp.new_fractal,
// then zeros up to thumbnail_size bytes.
public class thumbnail_generatorc
{
	public static void main(String[] args) throws IOException
	{
		int w=fractalmainpanelc.thumbnail_width;
		int h=fractalmainpanelc.thumbnail_height;
		int fractaltypedelta=8;
		DataOutputStream f=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(args[0], fractalapp.thumbnail_filename))));
		// The fixed seed makes every build write the same records, so thumbnail n always gives the
		// same fractal.
		Random r=new Random(1);
		for(int n=0;n<100;n++)
		{
			// The seed and colours come from the same generator in this order. Reordering the
			// draws changes every record.
			long seed=r.nextLong();
			abstract_fractalc fractal=abstract_fractalc.get_new_fractal(1400000000+fractaltypedelta);
			fractal.random(seed);
			for(int k=0;k<h;k++)
			{
				for(int l=0;l<w;l++)
				{
					// get_point+32768 lies in 0..65535, and >>8 leaves 0..255. Black inside
					// becomes 0.
					f.writeByte((fractal.get_point(fractal.view_x+fractal.view_w*l/w, fractal.view_y+fractal.view_h*k/h)+32768)>>8);
				}
			}
			for(int i=0;i<3;i++)
			{
				// Frequency is 1..4 and phase is 0..63.
				f.writeShort(1+r.nextInt(4));
				f.writeShort(r.nextInt(64));
			}
			f.writeInt(fractaltypedelta);
			f.writeLong(seed);
			// 24 is 6 shorts (12) + the int (4) + the long (8). thumbnail_size must be at least
			// w*h+24.
			f.write(new byte[fractalmainpanelc.thumbnail_size-w*h-24]);
		}
		f.close();
	}
}
