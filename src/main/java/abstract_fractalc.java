import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class abstract_fractalc
{
	int mode;
	int max_iter_pow2=8;
	// the whole figure (_m) and the part of the plane that is shown
	double view_x_m, view_w_m, view_y_m, view_h_m;
	double view_x, view_w, view_y, view_h;

	// a new fractal of the given type number, null for an unknown one
	static abstract_fractalc get_new_fractal(int type)
	{
		// The type number is 1400000000 plus the type delta that thumbnail records and new_fractal
		// use. Here the delta is 8.
		if(type==1400000008)
		{
			return new julia_fractalc();
		}
		return null;
	}

	abstract int get_fractal_type();

	// draws the type's own parameters from the seed
	abstract void random(long seed);

	abstract void read(DataInputStream f) throws IOException;

	abstract void write(DataOutputStream f) throws IOException;

	// the iterations done at point (x, y) before it escapes, max_iter when it does not
	abstract int iterate(double x, double y, int max_iter);

	// the value of a point as the blocks hold it: -32768 (black) inside,
	// else the escape count scaled onto 16 bits as the palette is, never 0, less 32768
	short get_point(double x, double y)
	{
		int max_iter=1<<max_iter_pow2;
		int n=iterate(x, y, max_iter);
		if(n>=max_iter)
		{
			return -32768;
		}
		// This maps counts onto 0..65535. For n=2: max_iter_pow2 8 gives 512, 17 gives 1, and 18
		// gives 0, which is raised to 1 below.
		n=max_iter_pow2<=16 ? n<<(16-max_iter_pow2) : n>>(max_iter_pow2-16);
		return (short)(Math.max(n, 1)-32768);
	}
}
