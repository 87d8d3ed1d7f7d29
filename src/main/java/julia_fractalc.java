import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

// fractal type 1400000008: the quadratic Julia set of z -> z*z+c
class julia_fractalc extends abstract_fractalc
{
	double c_re=-0.8;
	double c_im=0.156;

	julia_fractalc()
	{
		// The default view is 4 wide by 3 high, the panel's 4:3 shape.
		view_x=view_x_m=-2;
		view_w=view_w_m=4;
		view_y=view_y_m=-1.5;
		view_h=view_h_m=3;
	}

	int get_fractal_type()
	{
		return 1400000008;
	}

	void random(long seed)
	{
		// c near the edge of the main cardioid of the Mandelbrot set
		Random r=new Random(seed);
		double a=r.nextDouble()*2*Math.PI;
		double s=0.97+r.nextDouble()*0.05;
		// c = s*(e^(ia)/2 - e^(2ia)/4) is on the cardioid boundary when s is 1. s lies in [0.97,
		// 1.02), so c falls just inside or just outside.
		c_re=s*(Math.cos(a)/2-Math.cos(2*a)/4);
		c_im=s*(Math.sin(a)/2-Math.sin(2*a)/4);
	}

	void read(DataInputStream f) throws IOException
	{
		c_re=f.readDouble();
		c_im=f.readDouble();
	}

	void write(DataOutputStream f) throws IOException
	{
		f.writeDouble(c_re);
		f.writeDouble(c_im);
	}

	int iterate(double x, double y, int max_iter)
	{
		int n=0;
		// Once |z|^2 passes 4 the point escapes.
		while((n<max_iter)&&(x*x+y*y<=4))
		{
			// t holds the new real part, because the old x is still needed for y.
			double t=x*x-y*y+c_re;
			y=2*x*y+c_im;
			x=t;
			n++;
		}
		return n;
	}
}
