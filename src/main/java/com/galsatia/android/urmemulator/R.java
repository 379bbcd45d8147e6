package com.galsatia.android.urmemulator;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int instruction_types=0x7f060000;
        public static final int speed_types=0x7f060001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int aluminium_grey=0x7f020000;
        public static final int background=0x7f020001;
        public static final int background_test_resized=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_launcher_final_test=0x7f020004;
        public static final int ic_launcher_test=0x7f020005;
        public static final int ic_launcher_urm=0x7f020006;
        public static final int icone_azul=0x7f020007;
        public static final int icone_verde=0x7f020008;
        public static final int icone_vermelho=0x7f020009;
        public static final int instruction_id_background=0x7f02000a;
        public static final int main_back=0x7f02000b;
    }
    public static final class id {
        public static final int button_add_instruction=0x7f090016;
        public static final int button_add_register=0x7f09000b;
        public static final int button_halt=0x7f09001a;
        public static final int button_pause=0x7f09001b;
        public static final int button_remove_all_instructions=0x7f090018;
        public static final int button_remove_last_instruction=0x7f090017;
        public static final int button_remove_register=0x7f09000c;
        public static final int button_reset_registers=0x7f09000d;
        public static final int button_run=0x7f090019;
        public static final int button_step=0x7f09001c;
        public static final int choose_speed=0x7f09004f;
        public static final int console_scroll_view=0x7f090000;
        public static final int console_textview=0x7f090001;
        public static final int edittext_instruction_type_value=0x7f09002f;
        public static final int edittext_register_value=0x7f090032;
        public static final int edittext_value=0x7f09002d;
        public static final int elapsed_time_tv=0x7f090010;
        public static final int emulv2_top_layout=0x7f090002;
        public static final int emulv2_top_layout_console_land=0x7f090028;
        public static final int emulv2_top_layout_consoletitle_land=0x7f090029;
        public static final int emulv2_top_layout_land=0x7f090025;
        public static final int emulv2_top_layout_land_big=0x7f09001d;
        public static final int emulv2_top_layout_land_saved_programs=0x7f09001e;
        public static final int imageview_icon=0x7f090034;
        public static final int included_console_scroll_view=0x7f09002c;
        public static final int instructions_buttons_layout=0x7f090014;
        public static final int instructions_parent_layout=0x7f090015;
        public static final int instructions_scroll_view=0x7f090013;
        public static final int lineallayout_below_top=0x7f090003;
        public static final int lineallayout_emul_titles_top=0x7f090026;
        public static final int lineallayout_parent_for_registers_title=0x7f090004;
        public static final int linear_layout_under_registers_title=0x7f090007;
        public static final int linearlayout_below_h_scroll=0x7f09000a;
        public static final int open_program=0x7f09004e;
        public static final int parentlayout_for_saved_programs_list_view=0x7f090020;
        public static final int program_description_textview_for_adapter=0x7f090036;
        public static final int program_title_textview_for_adapter=0x7f090035;
        public static final int register_column=0x7f090030;
        public static final int registers_parent_layout=0x7f090009;
        public static final int registers_scroll_view=0x7f090008;
        public static final int rel_layout_for_instructions=0x7f090011;
        public static final int relative_layout_for_savedprogramrow_small=0x7f090033;
        public static final int save_program=0x7f09004d;
        public static final int save_program_button_land=0x7f090024;
        public static final int save_program_interface_buttons_parent=0x7f090038;
        public static final int save_program_interface_cancel_button=0x7f090041;
        public static final int save_program_interface_description=0x7f09003c;
        public static final int save_program_interface_description_title=0x7f09003b;
        public static final int save_program_interface_instructions=0x7f09003e;
        public static final int save_program_interface_instructions_title=0x7f09003d;
        public static final int save_program_interface_name=0x7f09003a;
        public static final int save_program_interface_name_title=0x7f090039;
        public static final int save_program_interface_ok_button=0x7f090040;
        public static final int save_program_interface_parent_layout=0x7f090037;
        public static final int save_program_interface_saved_output=0x7f09003f;
        public static final int saved_program_buttons_parent=0x7f090021;
        public static final int saved_program_cancel_button=0x7f09004a;
        public static final int saved_program_delete_button=0x7f09004b;
        public static final int saved_program_delete_button_land=0x7f090023;
        public static final int saved_program_description=0x7f090046;
        public static final int saved_program_description_title=0x7f090045;
        public static final int saved_program_instructions=0x7f090048;
        public static final int saved_program_instructions_title=0x7f090047;
        public static final int saved_program_load_button_land=0x7f090022;
        public static final int saved_program_name=0x7f090044;
        public static final int saved_program_name_title=0x7f090043;
        public static final int saved_program_ok_button=0x7f090049;
        public static final int saved_program_parent_layout=0x7f090042;
        public static final int saved_programs_listview=0x7f09004c;
        public static final int step_counter_parent=0x7f09000e;
        public static final int step_counter_tv=0x7f09000f;
        public static final int textView_console_title=0x7f09002a;
        public static final int textView_console_toggle_land=0x7f09002b;
        public static final int textView_emul_toggle_land=0x7f090027;
        public static final int textView_instructions_title=0x7f090012;
        public static final int textView_registers_hide_show_toggle=0x7f090006;
        public static final int textView_registers_title=0x7f090005;
        public static final int textView_saved_programs_land_title=0x7f09001f;
        public static final int textview_instruction_id=0x7f09002e;
        public static final int textview_register_name=0x7f090031;
        public static final int view_console=0x7f090050;
    }
    public static final class layout {
        public static final int console=0x7f030000;
        public static final int emulv2=0x7f030001;
        public static final int instruction_arg_field=0x7f030002;
        public static final int instruction_row=0x7f030003;
        public static final int register_column=0x7f030004;
        public static final int row_for_saved_programs_listview=0x7f030005;
        public static final int save_program_interface=0x7f030006;
        public static final int saved_program_preview=0x7f030007;
        public static final int saved_programs_listview=0x7f030008;
    }
    public static final class menu {
        public static final int emul=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int all_instructions_will_be_reset=0x7f050028;
        public static final int all_registers_will_be_reset=0x7f050026;
        public static final int app_name=0x7f050000;
        public static final int cancel_button=0x7f05000b;
        public static final int choose_speed_title=0x7f050011;
        public static final int console_title=0x7f050009;
        public static final int continue_string=0x7f050023;
        public static final int delete_button=0x7f05000c;
        public static final int delete_program_concat=0x7f05002d;
        public static final int delete_program_question=0x7f05002c;
        public static final int description_title=0x7f050005;
        public static final int halt_button=0x7f050037;
        public static final int hide=0x7f05001f;
        public static final int instruction_string_for_concat=0x7f050030;
        public static final int instructions_title=0x7f050008;
        public static final int invalid_input_for_concat=0x7f050032;
        public static final int last_execution_description=0x7f05003b;
        public static final int last_execution_name=0x7f05003a;
        public static final int minus_button=0x7f050034;
        public static final int no_data=0x7f050029;
        public static final int not_ready_for_concat=0x7f050031;
        public static final int notification_title=0x7f05001d;
        public static final int ok_button=0x7f05000a;
        public static final int open_program_title=0x7f050010;
        public static final int optional_hint=0x7f050006;
        public static final int pause_string=0x7f050024;
        public static final int please_wait=0x7f050014;
        public static final int plus_button=0x7f050033;
        public static final int preview=0x7f05001a;
        public static final int program10description=0x7f05004f;
        public static final int program10name=0x7f05004e;
        public static final int program11description=0x7f050051;
        public static final int program11name=0x7f050050;
        public static final int program12description=0x7f050053;
        public static final int program12name=0x7f050052;
        public static final int program13description=0x7f050055;
        public static final int program13name=0x7f050054;
        public static final int program14description=0x7f050057;
        public static final int program14name=0x7f050056;
        public static final int program15description=0x7f050059;
        public static final int program15name=0x7f050058;
        public static final int program1description=0x7f05003d;
        public static final int program1name=0x7f05003c;
        public static final int program2description=0x7f05003f;
        public static final int program2name=0x7f05003e;
        public static final int program3description=0x7f050041;
        public static final int program3name=0x7f050040;
        public static final int program4description=0x7f050043;
        public static final int program4name=0x7f050042;
        public static final int program5description=0x7f050045;
        public static final int program5name=0x7f050044;
        public static final int program6description=0x7f050047;
        public static final int program6name=0x7f050046;
        public static final int program7description=0x7f050049;
        public static final int program7name=0x7f050048;
        public static final int program8description=0x7f05004b;
        public static final int program8name=0x7f05004a;
        public static final int program9description=0x7f05004d;
        public static final int program9name=0x7f05004c;
        public static final int programs_needs_name=0x7f05002a;
        public static final int realtime_mode=0x7f050016;
        public static final int registers_title=0x7f050007;
        public static final int required_hint=0x7f050004;
        public static final int reset_button=0x7f050035;
        public static final int reset_instructions_question=0x7f050027;
        public static final int reset_registers_question=0x7f050025;
        public static final int run_button=0x7f050036;
        public static final int save_program=0x7f050012;
        public static final int save_program_title=0x7f05000f;
        public static final int saved=0x7f05001b;
        public static final int select_instructions_type_title=0x7f05002f;
        public static final int select_program=0x7f050013;
        public static final int select_type=0x7f05001e;
        public static final int service_name=0x7f050001;
        public static final int set_desciption=0x7f050019;
        public static final int set_name=0x7f050018;
        public static final int show=0x7f050020;
        public static final int slow_down=0x7f050015;
        public static final int slowing_to_message=0x7f05002e;
        public static final int step_button=0x7f050038;
        public static final int steps=0x7f050021;
        public static final int still_realtime_mode=0x7f050017;
        public static final int textView_saved_programs_land_title=0x7f05000d;
        public static final int time=0x7f050022;
        public static final int title=0x7f050003;
        public static final int toggle=0x7f050039;
        public static final int unavailable_description=0x7f05002b;
        public static final int view_console_title=0x7f05000e;
        public static final int working=0x7f05001c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        /** 
        Application theme.
    
*/
        public static final int AppTheme=0x7f070001;
    }
}
