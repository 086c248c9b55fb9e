/*
 * Second registration step: collects the company name, position, company type and operating
 * entity, the last three picked in child screens whose results arrive through onActivityResult.
 * The UserInfo passed in from the first step is filled with these values only after all four pass
 * validation. It is then handed to RegisterThreeActivity under the same "info" key.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.KeyBoardUtils;

public class RegisterTwoActivity extends BaseNewActivity implements View.OnClickListener
{
    private TextView jobDetailSelector;
    private TextView jobNatrueText;
    private TextView tv_entity;
    private EditText et_name;
    /**
     * Raw entity result from ManageEntityActivity, possibly with the "其他:" prefix; this is the
     * value stored in UserInfo.
     */
    private String entityName;
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_2);
        // Read before any view setup; nextStep later writes to it without a null check.
        userInfo= (UserInfo) getIntent().getSerializableExtra("info");
        initTitle();
        initView();
        setLitener();


    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        jobNatrueText=(TextView) findViewById(R.id.comany_nature_text);
        tv_entity=(TextView)findViewById(R.id.tv_entity);
        et_name=(EditText)findViewById(R.id.et_name);
    }
    /**
     * 初始化标题
     */
    private void initTitle()
    {
        findViewById(R.id.tv_login).setVisibility(View.GONE);
        findViewById(R.id.register_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.register_title)).setText("公司信息(2/3)");
        findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    /**
     * 设置监听
     */
    private void setLitener()
    {
        findViewById(R.id.tv_step).setOnClickListener(this);
        // jobDetailSelector is looked up here rather than in initView, so setLitener must run
        // before any result or click uses it.
        jobDetailSelector=(TextView) findViewById(R.id.job_detail_select);
        findViewById(R.id.rl_entity).setOnClickListener(this);
        findViewById(R.id.rl_job).setOnClickListener(this);
        findViewById(R.id.company_natrue_selector).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 1 for job position (extra "jobName"), 2 for company type ("natures")
        // and 100 for operating entity ("name"); each case acts only on RESULT_OK.
        switch (requestCode)
        {
            case 1:
                if(resultCode==RESULT_OK)
                {
                    String jobName=data.getStringExtra("jobName");
                    // An empty result clears the label, which then fails the position check in
                    // nextStep.
                    if(!TextUtils.isEmpty(jobName))
                    {
                        jobDetailSelector.setText(jobName.trim());
                    }
                    else
                    {
                        jobDetailSelector.setText("");
                    }
                }
                break;
            case 2:
                if(resultCode==RESULT_OK)
                {
                    String companyNature=data.getStringExtra("natures");
                    if(!TextUtils.isEmpty(companyNature))
                    {
                        jobNatrueText.setText(companyNature.trim());
                    }
                    else
                    {
                        jobNatrueText.setText("");
                    }
                }
                break;
            case 100:
                if(resultCode==RESULT_OK)
                {
                    entityName=data.getStringExtra("name");
                    if(!TextUtils.isEmpty(entityName))
                    {
                        // The label hides the "其他:" marker while entityName keeps it, so "其他:X" is
                        // shown as "X".
                        if(entityName.contains("其他:"))
                        {
                            tv_entity.setText(entityName.replace("其他:",""));
                        }
                        else
                        {
                            tv_entity.setText(entityName);
                        }
                    }
                    else
                    {
                        tv_entity.setText("");
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_entity:
                Intent intent_entity=new Intent(this,ManageEntityActivity.class);
                // Sends the current raw entity name under "name".
                intent_entity.putExtra("name", entityName);
                startActivityForResult(intent_entity, 100);
                break;
            case R.id.rl_job:
                KeyBoardUtils.closeKeybords(v, this);
                Intent intent_job=new Intent(this,JobSelectorActivity.class);
                startActivityForResult(intent_job, 1);
                break;
            case R.id.company_natrue_selector:
                KeyBoardUtils.closeKeybords(v, this);
                Intent intent = new Intent(this,CompanyNatureActivity.class);
                // The company type is sent from the displayed label, not from a field.
                String name=jobNatrueText.getText().toString().trim();
                intent.putExtra("name", name);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_step:
                KeyBoardUtils.closeKeybords(v, this);
                nextStep();
                break;
        }
    }

    /**
     * 去触发下一步
     */
    private void nextStep()
    {
        String cname=et_name.getText().toString().trim();
        String cposition=jobDetailSelector.getText().toString().trim();
        String ctype=jobNatrueText.getText().toString().trim();
        String centity=tv_entity.getText().toString().trim();
        // Only the first empty field is reported, in the order name, position, type, entity.
        if(TextUtils.isEmpty(cname))
        {
            showToast("公司名称不能为空");
        }
        else if(TextUtils.isEmpty(cposition))
        {
            showToast("请选择公司职位");
        }
        else if(TextUtils.isEmpty(ctype))
        {
            showToast("请选择公司性质");
        }
        else if(TextUtils.isEmpty(centity))
        {
            showToast("请选择经营实体");
        }
        else
        {
            userInfo.setCname(cname);
            // The entity is validated by its label but stored from entityName, so a "其他:" prefix
            // reaches UserInfo.
            userInfo.setCentity(entityName);
            userInfo.setCposition(cposition);
            userInfo.setCtype(ctype);
            Intent intent=new Intent(this,RegisterThreeActivity.class);
            intent.putExtra("info", userInfo);
            startActivity(intent);
        }
    }

}
