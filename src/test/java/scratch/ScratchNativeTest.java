package scratch;
import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchNativeTest {
  @Test public void pm() {
    System.out.println("T1 " + Thread.currentThread().getName());
    Path p = new Path(); p.moveTo(0,0); p.cubicTo(100,0,200,0,300,0);
    System.out.println("T2");
    PathMeasure m = new PathMeasure(p, false);
    System.out.println("T3 " + m.getLength());
    float[] pos = new float[2]; m.getPosTan(150, pos, null);
    System.out.println("T4 " + pos[0] + "," + pos[1]);
    android.view.animation.Transformation t = new android.view.animation.Transformation();
    float[] v = new float[9]; t.getMatrix().setTranslate(3,4); t.getMatrix().getValues(v);
    System.out.println("T5 " + v[2]);
  }
}
