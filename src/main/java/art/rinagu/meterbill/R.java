package art.rinagu.meterbill;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int currency = 0x7f030000;
        public static final int el_unit_short = 0x7f030001;
        public static final int gas_unit_short = 0x7f030002;
        public static final int multi_tariffs = 0x7f030003;
        public static final int utility = 0x7f030004;
        public static final int water_unit_short = 0x7f030005;

        private array() {
        }
    }


    public static final class color {
        public static final int background = 0x7f06001d;
        public static final int background_dialog = 0x7f06001e;
        public static final int bar_color = 0x7f060023;
        public static final int black = 0x7f060024;
        public static final int but_color1 = 0x7f06002f;
        public static final int but_color2 = 0x7f060030;
        public static final int but_color3 = 0x7f060031;
        public static final int but_color4 = 0x7f060032;
        public static final int choose = 0x7f060039;
        public static final int dark_grey = 0x7f060045;
        public static final int dark_text_color = 0x7f060046;
        public static final int grey = 0x7f060075;
        public static final int head_read = 0x7f060076;
        public static final int hint_color = 0x7f060079;
        public static final int light_grey = 0x7f06007a;
        public static final int purple_200 = 0x7f06028d;
        public static final int purple_500 = 0x7f06028e;
        public static final int read_act_head = 0x7f06028f;
        public static final int read_act_subhead = 0x7f060290;
        public static final int read_total = 0x7f060291;
        public static final int reading_field = 0x7f060292;
        public static final int red = 0x7f060293;
        public static final int scroll_back = 0x7f060296;
        public static final int selected_back = 0x7f06029b;
        public static final int teal_200 = 0x7f0602a2;
        public static final int teal_700 = 0x7f0602a3;
        public static final int very_light_grey = 0x7f0602a6;
        public static final int white = 0x7f0602a7;
        public static final int white_daynight = 0x7f0602a8;

        private color() {
        }
    }


    public static final class drawable {
        public static final int ic_add = 0x7f08009d;
        public static final int ic_arr_right = 0x7f08009e;
        public static final int ic_back = 0x7f0800a0;
        public static final int ic_bills = 0x7f0800a1;
        public static final int ic_calendar = 0x7f0800a2;
        public static final int ic_chart_graph = 0x7f0800a3;
        public static final int ic_copy = 0x7f0800a6;
        public static final int ic_delete = 0x7f0800a7;
        public static final int ic_delete_grey = 0x7f0800a8;
        public static final int ic_edit = 0x7f0800a9;
        public static final int ic_edit_grey = 0x7f0800aa;
        public static final int ic_el = 0x7f0800ab;
        public static final int ic_file_download = 0x7f0800ac;
        public static final int ic_file_upload = 0x7f0800ad;
        public static final int ic_gas = 0x7f0800ae;
        public static final int ic_heat = 0x7f0800af;
        public static final int ic_meter = 0x7f0800b4;
        public static final int ic_more_vert = 0x7f0800b5;
        public static final int ic_object_light = 0x7f0800ba;
        public static final int ic_read = 0x7f0800bb;
        public static final int ic_water = 0x7f0800bd;
        public static final int meterbill_l = 0x7f0800d3;

        private drawable() {
        }
    }


    public static final class id {
        public static final int CWtarif = 0x7f090004;
        public static final int HWtarif = 0x7f090006;
        public static final int WOtarif = 0x7f090010;
        public static final int aboutText1 = 0x7f090011;
        public static final int aboutText2 = 0x7f090012;
        public static final int action_about = 0x7f090038;
        public static final int action_back = 0x7f090039;
        public static final int action_create_object = 0x7f090043;
        public static final int action_export = 0x7f090045;
        public static final int action_import = 0x7f090047;
        public static final int adView = 0x7f090050;
        public static final int addRead = 0x7f090052;
        public static final int butDeleteRead = 0x7f090075;
        public static final int butEdit = 0x7f090076;
        public static final int button = 0x7f090077;
        public static final int calendarView = 0x7f09007a;
        public static final int cancelButton = 0x7f09007c;
        public static final int checkCW = 0x7f090087;
        public static final int checkHW = 0x7f090088;
        public static final int checkWO = 0x7f090089;
        public static final int datePicker = 0x7f0900a5;
        public static final int dateRead = 0x7f0900a6;
        public static final int dialog_chapter = 0x7f0900b4;
        public static final int dialog_tax = 0x7f0900b5;
        public static final int divider = 0x7f0900bd;
        public static final int divider4 = 0x7f0900be;
        public static final int divider5 = 0x7f0900bf;
        public static final int editTariffs = 0x7f0900cd;
        public static final int edit_add_addr = 0x7f0900ce;
        public static final int edit_add_title = 0x7f0900cf;
        public static final int edit_curr = 0x7f0900d0;
        public static final int edit_date = 0x7f0900d1;
        public static final int edit_el_unit = 0x7f0900d2;
        public static final int edit_for = 0x7f0900d3;
        public static final int edit_gas_unit = 0x7f0900d4;
        public static final int edit_period = 0x7f0900d5;
        public static final int edit_tax = 0x7f0900d7;
        public static final int edit_water_unit = 0x7f0900d8;
        public static final int elTarif1 = 0x7f0900d9;
        public static final int elTarif2 = 0x7f0900da;
        public static final int elTarif3 = 0x7f0900db;
        public static final int elTarif4 = 0x7f0900dc;
        public static final int elTarifUnit1 = 0x7f0900dd;
        public static final int elTarifUnit2 = 0x7f0900de;
        public static final int elTarifUnit3 = 0x7f0900df;
        public static final int elTarifUnit4 = 0x7f0900e0;
        public static final int elTitle = 0x7f0900e1;
        public static final int email = 0x7f0900e3;
        public static final int errorCW = 0x7f0900e9;
        public static final int errorGas = 0x7f0900ea;
        public static final int errorHW = 0x7f0900eb;
        public static final int errorMes = 0x7f0900ec;
        public static final int errorT1 = 0x7f0900ed;
        public static final int errorT2 = 0x7f0900ee;
        public static final int errorT3 = 0x7f0900ef;
        public static final int errorT4 = 0x7f0900f0;
        public static final int errorWO = 0x7f0900f1;
        public static final int fab = 0x7f0900f5;
        public static final int formBill = 0x7f090104;
        public static final int frameLayout = 0x7f090106;
        public static final int gasTarif = 0x7f090109;
        public static final int gasTarifUnit = 0x7f09010a;
        public static final int gasTitle = 0x7f09010b;
        public static final int googleplay = 0x7f09010f;
        public static final int horScrollView = 0x7f09011a;
        public static final int iv_app_logo = 0x7f09012b;
        public static final int layoutCW = 0x7f090130;
        public static final int layoutHW = 0x7f090131;
        public static final int layoutWO = 0x7f090132;
        public static final int listView = 0x7f09013b;
        public static final int listViewRead = 0x7f09013c;
        public static final int my_toolbar = 0x7f09017a;
        public static final int objAddr = 0x7f09018d;
        public static final int objImage = 0x7f09018e;
        public static final int objTitle = 0x7f09018f;
        public static final int personalDataStatement1 = 0x7f0901a1;
        public static final int personalDataStatement2 = 0x7f0901a2;
        public static final int personalDataStatement3 = 0x7f0901a3;
        public static final int postReadings = 0x7f0901a7;
        public static final int prevCW = 0x7f0901a9;
        public static final int prevGas = 0x7f0901aa;
        public static final int prevHW = 0x7f0901ab;
        public static final int prevT1 = 0x7f0901ac;
        public static final int prevT2 = 0x7f0901ad;
        public static final int prevT3 = 0x7f0901ae;
        public static final int prevT4 = 0x7f0901af;
        public static final int prevWO = 0x7f0901b0;
        public static final int privacyPolicy = 0x7f0901b1;
        public static final int ratingBar = 0x7f0901b5;
        public static final int readDate = 0x7f0901b7;
        public static final int readLayout = 0x7f0901b8;
        public static final int saveBut = 0x7f0901c1;
        public static final int savePDF = 0x7f0901c2;
        public static final int scrollView = 0x7f0901cb;
        public static final int showGraph = 0x7f0901ec;
        public static final int spinner = 0x7f0901fa;
        public static final int spinnerCurrency = 0x7f0901fb;
        public static final int spinnerElTarif = 0x7f0901fc;
        public static final int spinnerElUnit = 0x7f0901fd;
        public static final int spinnerGasUnit = 0x7f0901fe;
        public static final int spinnerWaterUnit = 0x7f0901ff;
        public static final int surface = 0x7f090215;
        public static final int table = 0x7f090217;
        public static final int tarifCW = 0x7f090225;
        public static final int tarifGas = 0x7f090226;
        public static final int tarifHW = 0x7f090227;
        public static final int tarifUnitCW = 0x7f090228;
        public static final int tarifUnitHW = 0x7f090229;
        public static final int tarifUnitWO = 0x7f09022a;
        public static final int tarifWO = 0x7f09022b;
        public static final int textBill = 0x7f09022e;
        public static final int textNote = 0x7f090230;
        public static final int textRead = 0x7f090231;
        public static final int textT1 = 0x7f090235;
        public static final int textT2 = 0x7f090236;
        public static final int textT3 = 0x7f090237;
        public static final int textT4 = 0x7f090238;
        public static final int textTarifCW = 0x7f090239;
        public static final int textTarifEl1 = 0x7f09023a;
        public static final int textTarifEl2 = 0x7f09023b;
        public static final int textTarifEl3 = 0x7f09023c;
        public static final int textTarifEl4 = 0x7f09023d;
        public static final int textTarifGas = 0x7f09023e;
        public static final int textTarifHW = 0x7f09023f;
        public static final int textTarifWO = 0x7f090240;
        public static final int timePicker = 0x7f09024c;
        public static final int titleDialog = 0x7f09024e;
        public static final int toolbar = 0x7f090252;
        public static final int unitCW = 0x7f090260;
        public static final int unitGas = 0x7f090261;
        public static final int unitHW = 0x7f090262;
        public static final int unitT1 = 0x7f090263;
        public static final int unitT2 = 0x7f090264;
        public static final int unitT3 = 0x7f090265;
        public static final int unitT4 = 0x7f090266;
        public static final int unitWO = 0x7f090267;
        public static final int waterTitle = 0x7f090274;
        public static final int website = 0x7f090275;

        private id() {
        }
    }


    public static final class layout {
        public static final int activity_main = 0x7f0c001c;
        public static final int activity_reading = 0x7f0c001d;
        public static final int dialog_add_object = 0x7f0c0031;
        public static final int dialog_add_reading = 0x7f0c0032;
        public static final int dialog_form_pdf = 0x7f0c0033;
        public static final int dialog_graph = 0x7f0c0034;
        public static final int dialog_info = 0x7f0c0035;
        public static final int row_home_list = 0x7f0c006f;
        public static final int row_reading_list = 0x7f0c0070;
        public static final int toolbar_main = 0x7f0c0075;

        private layout() {
        }
    }


    public static final class menu {
        public static final int menu_main = 0x7f0e0000;
        public static final int menu_read = 0x7f0e0001;

        private menu() {
        }
    }


    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_background = 0x7f0f0001;
        public static final int ic_launcher_foreground = 0x7f0f0002;
        public static final int ic_launcher_round = 0x7f0f0003;

        private mipmap() {
        }
    }


    public static final class string {
        public static final int _0 = 0x7f110000;
        public static final int _00_00 = 0x7f110001;
        public static final int about = 0x7f11001d;
        public static final int add_new_object = 0x7f11001e;
        public static final int add_readings = 0x7f11001f;
        public static final int add_tariffs = 0x7f110020;
        public static final int add_tariffs_but = 0x7f110021;
        public static final int add_tariffs_mes = 0x7f110022;
        public static final int address = 0x7f110023;
        public static final int app_name = 0x7f110025;
        public static final int are_you_sure_delete = 0x7f110027;
        public static final int are_you_sure_import = 0x7f110028;
        public static final int bill_created = 0x7f110029;
        public static final int bill_period = 0x7f11002a;
        public static final int calculation = 0x7f110031;
        public static final int cancel = 0x7f110032;
        public static final int cold_water = 0x7f110037;
        public static final int cons_graph = 0x7f11004a;
        public static final int copy_title = 0x7f11004b;
        public static final int currency = 0x7f11004d;
        public static final int date = 0x7f11004e;
        public static final int delete_reading = 0x7f11004f;
        public static final int delete_title = 0x7f110050;
        public static final int descr = 0x7f110051;
        public static final int descr2 = 0x7f110052;
        public static final int descr3 = 0x7f110053;
        public static final int descr4 = 0x7f110054;
        public static final int descr5 = 0x7f110055;
        public static final int dollar = 0x7f110056;
        public static final int edit_object = 0x7f110057;
        public static final int edit_readings = 0x7f110058;
        public static final int electricity = 0x7f110059;
        public static final int email = 0x7f11005a;
        public static final int error_add_read = 0x7f11005c;
        public static final int export_copy = 0x7f11005e;
        public static final int file_saved_err_mes = 0x7f110065;
        public static final int file_saved_err_title = 0x7f110066;
        public static final int file_saved_mes = 0x7f110067;
        public static final int file_saved_title = 0x7f110068;
        public static final int form_bill = 0x7f110069;
        public static final int form_pdf_file = 0x7f11006a;
        public static final int gas = 0x7f11006b;
        public static final int googleplay_link = 0x7f11006c;
        public static final int hint_address = 0x7f11006e;
        public static final int hint_title = 0x7f11006f;
        public static final int hot_water = 0x7f110070;
        public static final int image = 0x7f110072;
        public static final int import_copy = 0x7f110073;
        public static final int info_rinagu_art = 0x7f110074;
        public static final int invoice = 0x7f110075;
        public static final int menu = 0x7f110098;
        public static final int mes_read = 0x7f110099;
        public static final int meter = 0x7f11009a;
        public static final int meterbill_privacy_policy_html = 0x7f11009b;
        public static final int my_object = 0x7f1100da;
        public static final int need_add_read = 0x7f1100de;
        public static final int next = 0x7f1100df;
        public static final int not_enough_data = 0x7f1100e0;
        public static final int not_specified = 0x7f1100e1;
        public static final int obj_saved_mes = 0x7f1100e2;
        public static final int per = 0x7f1100ef;
        public static final int perm_denied = 0x7f1100f0;
        public static final int perm_denied2 = 0x7f1100f1;
        public static final int perm_denied3 = 0x7f1100f2;
        public static final int prev = 0x7f1100f3;
        public static final int privacy_policy = 0x7f1100f4;
        public static final int proc = 0x7f1100f5;
        public static final int read_add_error = 0x7f1100f6;
        public static final int read_add_error1 = 0x7f1100f7;
        public static final int read_note = 0x7f1100f8;
        public static final int read_saved_mes = 0x7f1100f9;
        public static final int read_saved_title = 0x7f1100fa;
        public static final int readings = 0x7f1100fb;
        public static final int reserv_copy = 0x7f1100fc;
        public static final int reserv_copy_err_mes = 0x7f1100fd;
        public static final int reserv_copy_succ_mes = 0x7f1100fe;
        public static final int reserv_copy_succ_mes2 = 0x7f1100ff;
        public static final int save = 0x7f110107;
        public static final int second_read_must = 0x7f11010c;
        public static final int select_graph = 0x7f11010d;
        public static final int t1 = 0x7f110111;
        public static final int t2 = 0x7f110112;
        public static final int t3 = 0x7f110113;
        public static final int t4 = 0x7f110114;
        public static final int tb_amount = 0x7f110115;
        public static final int tb_current = 0x7f110116;
        public static final int tb_cw = 0x7f110117;
        public static final int tb_for = 0x7f110118;
        public static final int tb_hw = 0x7f110119;
        public static final int tb_previous = 0x7f11011a;
        public static final int tb_subtotal = 0x7f11011b;
        public static final int tb_tarif = 0x7f11011c;
        public static final int tb_tax_rate = 0x7f11011d;
        public static final int tb_total = 0x7f11011e;
        public static final int tb_total_tax = 0x7f11011f;
        public static final int tb_unit = 0x7f110120;
        public static final int tb_usage = 0x7f110121;
        public static final int tb_wo = 0x7f110122;
        public static final int unit = 0x7f110123;
        public static final int untitled = 0x7f110124;
        public static final int used_water = 0x7f110125;
        public static final int used_water2 = 0x7f110126;
        public static final int water = 0x7f110127;
        public static final int website_link = 0x7f110129;

        private string() {
        }
    }


    public static final class style {
        public static final int Theme_MeterBill = 0x7f120263;

        private style() {
        }
    }


    public static final class xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int network_security_config = 0x7f140003;

        private xml() {
        }
    }

}
