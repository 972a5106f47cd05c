package cn.galvavex.mymedbanks.project;

import android.view.View;

import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.fragment.ProjectFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen on its project tab, its list loaded, as the signed-in user sees it. */
final class ProjectTab {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();

    ProjectTab() {
        main.findViewById(R.id.rb_project).performClick();
        Robo.idleUntil(() -> title().startsWith("项目（"));
        Robo.clearStarted(main); // the main screen's permission request: the tests take the starts that follow
    }

    View view(int id) {
        return Robo.page(main, ProjectFragment.class).findViewById(id);
    }

    String title() {
        return view() == null ? "" : text(R.id.pro_list_title);
    }

    /** The text of the tab's TextView of that id. */
    String text(int id) {
        return Robo.text(view(), id);
    }

    /** The texts of the list's rows: name and number of each project. */
    List<String> rows() {
        return Robo.texts(view(R.id.main_lv));
    }

    /** Back on the tab from another screen. */
    void resume() {
        controller.pause().resume();
    }

    private View view() {
        return Robo.page(main, ProjectFragment.class);
    }
}
