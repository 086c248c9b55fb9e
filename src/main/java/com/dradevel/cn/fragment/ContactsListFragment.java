package com.dradevel.cn.fragment;

import com.dradevel.cn.activity.BaseFragment;

public class ContactsListFragment extends BaseFragment {

}
