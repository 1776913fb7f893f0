package com.braledor.sas4manager2;

import androidx.appcompat.app.AppCompatActivity;

/** The base of every screen. */
public class BaseActivity extends AppCompatActivity {
}
