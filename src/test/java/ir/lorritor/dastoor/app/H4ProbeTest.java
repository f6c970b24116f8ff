package ir.lorritor.dastoor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.view.LawContentView;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class H4ProbeTest {
    @Test
    public void probe() throws Exception {
        TestData.install();
        LawContentViewActivity a = Robolectric.buildActivity(LawContentViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LawContentViewActivity.class).putExtra("law_id", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = a.findViewById(R.id.law_content_view);
        System.out.println("H4 count=" + list.getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight() + " first=" + list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof LawContentView) {
                LawContentView r = (LawContentView) v;
                TextView c = r.findViewById(R.id.collapsed_content_view);
                System.out.println("H4 row " + i + " top=" + v.getTop() + " h=" + v.getHeight() + " expandable=" + r.isExpandable() + " lines=" + (c.getLayout() == null ? -1 : c.getLayout().getLineCount()) + " text=" + r.getExpandedView().getText().toString().replace("\n", " | "));
            }
        }
        list.performItemClick(list.getChildAt(0), 1, 1);
        System.out.println("H4 after click expanded=" + ((LawContentView) list.getChildAt(0)).isExpanded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("H4 after idle expanded=" + ((LawContentView) list.getChildAt(0)).isExpanded());
        list.performItemClick(list.getChildAt(0), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("H4 after 2nd click expanded=" + ((LawContentView) list.getChildAt(0)).isExpanded());
    }
}
