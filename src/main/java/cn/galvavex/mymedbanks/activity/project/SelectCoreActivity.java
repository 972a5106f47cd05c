/*
 * Declares an activity that has no members beyond those it inherits from BaseActivity.
 */
package cn.galvavex.mymedbanks.activity.project;

import cn.galvavex.mymedbanks.base.BaseActivity;

public class SelectCoreActivity extends BaseActivity  {

}
