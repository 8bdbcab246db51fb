/*
 * Holds named integer ids as a flat table with no methods or mutable state, split into an
 * upper-case set and a lower-case set in which each letter owns a base name plus numbered
 * variants. Each field is a public static final int set from a literal, so Java treats it as a
 * compile-time constant and copies the number into any class that reads it, which must then be
 * recompiled when a value here changes. No two fields share a value, so any of them can serve
 * together as case labels in one switch. Sorted, the runs alternate: lower base, upper base, lower
 * suffix 0, upper suffix 0, and so on.
 */
package app.resources;

/**
 *	Provides resource ids.
 *
 */
public final class ResourceIds {

	/**
	 * Upper-case base run: values climb strictly from 2131296537 here to 2131296645 at
	 * resourceIdZ, and this first value is exactly one above lowerResourceIdZ (2131296536), so the
	 * two base runs meet with no number between them.
	 */
	public final static int resourceIdA = 2131296537;
	/**
	 * Suffix-0 column: resourceIdA0 through resourceIdZ0 rise strictly from 2131296725 to
	 * 2131296752, starting one above lowerResourceIdZ0 (2131296724).
	 */
	public final static int resourceIdA0 = 2131296725;
	/**
	 * Suffix-1 column runs 2131296873 to 2131297026. It is the only column that does not start
	 * right after its lower-case counterpart, since lowerResourceIdZ1 ends at 2131296840, leaving
	 * a gap of 33.
	 */
	public final static int resourceIdA1 = 2131296873;
	/**
	 * Suffix-2 column runs 2131297092 to 2131297232, one above lowerResourceIdZ2 (2131297091). The
	 * step from resourceIdE2 (2131297099) to resourceIdF2 (2131297122) is 23, so a letter's
	 * position cannot be turned into its id by adding an offset.
	 */
	public final static int resourceIdA2 = 2131297092;
	/**
	 * Suffix-3 column runs 2131297268 to 2131297298 and is the tightest upper-case column: 26
	 * values spread over a span of 30.
	 */
	public final static int resourceIdA3 = 2131297268;
	/**
	 * Suffix-4 column runs 2131297329 to 2131297395, and resourceIdZ4 sits one below
	 * lowerResourceIdA5 (2131297396).
	 */
	public final static int resourceIdA4 = 2131297329;
	/**
	 * Suffix 5 is declared only for letters A through O, rising from 2131297515 here to 2131297646
	 * at resourceIdO5, the largest value in the class.
	 */
	public final static int resourceIdA5 = 2131297515;

	/**
	 * Within one letter the values grow with the suffix, because the column runs do not overlap:
	 * for B, 2131296538 < 2131296726 < 2131296880 < 2131297093 < 2131297269 < 2131297331 <
	 * 2131297516. The same ordering holds for each letter in both sets.
	 */
	public final static int resourceIdB = 2131296538;
	public final static int resourceIdB0 = 2131296726;
	public final static int resourceIdB1 = 2131296880;
	public final static int resourceIdB2 = 2131297093;
	public final static int resourceIdB3 = 2131297269;
	public final static int resourceIdB4 = 2131297331;
	public final static int resourceIdB5 = 2131297516;

	/**
	 * In each column the values rise strictly from A to Z, so comparing two ids of one column with
	 * < orders them by letter; resourceIdC, at 2131296539, lies between resourceIdB (2131296538)
	 * and resourceIdD (2131296540).
	 */
	public final static int resourceIdC = 2131296539;
	public final static int resourceIdC0 = 2131296727;
	public final static int resourceIdC1 = 2131296881;
	public final static int resourceIdC2 = 2131297094;
	public final static int resourceIdC3 = 2131297270;
	public final static int resourceIdC4 = 2131297332;
	public final static int resourceIdC5 = 2131297526;

	public final static int resourceIdD = 2131296540;
	public final static int resourceIdD0 = 2131296728;
	public final static int resourceIdD1 = 2131296882;
	public final static int resourceIdD2 = 2131297097;
	public final static int resourceIdD3 = 2131297271;
	public final static int resourceIdD4 = 2131297334;
	public final static int resourceIdD5 = 2131297527;

	public final static int resourceIdE = 2131296541;
	public final static int resourceIdE0 = 2131296729;
	public final static int resourceIdE1 = 2131296913;
	public final static int resourceIdE2 = 2131297099;
	public final static int resourceIdE3 = 2131297272;
	public final static int resourceIdE4 = 2131297335;
	public final static int resourceIdE5 = 2131297530;

	public final static int resourceIdF = 2131296542;
	public final static int resourceIdF0 = 2131296730;
	public final static int resourceIdF1 = 2131296914;
	public final static int resourceIdF2 = 2131297122;
	public final static int resourceIdF3 = 2131297275;
	public final static int resourceIdF4 = 2131297336;
	public final static int resourceIdF5 = 2131297533;

	public final static int resourceIdG = 2131296543;
	public final static int resourceIdG0 = 2131296731;
	public final static int resourceIdG1 = 2131296919;
	public final static int resourceIdG2 = 2131297123;
	public final static int resourceIdG3 = 2131297276;
	public final static int resourceIdG4 = 2131297337;
	public final static int resourceIdG5 = 2131297534;

	public final static int resourceIdH = 2131296544;
	public final static int resourceIdH0 = 2131296732;
	public final static int resourceIdH1 = 2131296922;
	public final static int resourceIdH2 = 2131297136;
	public final static int resourceIdH3 = 2131297277;
	public final static int resourceIdH4 = 2131297338;
	public final static int resourceIdH5 = 2131297536;

	/**
	 * resourceIdI is 2131296550, six above resourceIdH (2131296544). Adding the letter index to
	 * resourceIdA (2131296537 + 8 = 2131296545) therefore does not give this id, so ids have to be
	 * taken by name.
	 */
	public final static int resourceIdI = 2131296550;
	public final static int resourceIdI0 = 2131296733;
	public final static int resourceIdI1 = 2131296933;
	public final static int resourceIdI2 = 2131297137;
	public final static int resourceIdI3 = 2131297278;
	public final static int resourceIdI4 = 2131297339;
	public final static int resourceIdI5 = 2131297538;

	public final static int resourceIdJ = 2131296551;
	public final static int resourceIdJ0 = 2131296734;
	public final static int resourceIdJ1 = 2131296934;
	public final static int resourceIdJ2 = 2131297138;
	public final static int resourceIdJ3 = 2131297279;
	public final static int resourceIdJ4 = 2131297341;
	public final static int resourceIdJ5 = 2131297543;

	/**
	 * resourceIdK jumps 29 past resourceIdJ (2131296551 to 2131296580), the largest step between
	 * neighbouring upper-case base fields.
	 */
	public final static int resourceIdK = 2131296580;
	public final static int resourceIdK0 = 2131296735;
	public final static int resourceIdK1 = 2131296935;
	public final static int resourceIdK2 = 2131297139;
	public final static int resourceIdK3 = 2131297280;
	public final static int resourceIdK4 = 2131297342;
	public final static int resourceIdK5 = 2131297544;

	public final static int resourceIdL = 2131296599;
	public final static int resourceIdL0 = 2131296736;
	public final static int resourceIdL1 = 2131296936;
	public final static int resourceIdL2 = 2131297140;
	public final static int resourceIdL3 = 2131297282;
	public final static int resourceIdL4 = 2131297343;
	public final static int resourceIdL5 = 2131297545;

	public final static int resourceIdM = 2131296600;
	public final static int resourceIdM0 = 2131296738;
	public final static int resourceIdM1 = 2131296937;
	public final static int resourceIdM2 = 2131297151;
	public final static int resourceIdM3 = 2131297283;
	public final static int resourceIdM4 = 2131297344;
	public final static int resourceIdM5 = 2131297546;

	public final static int resourceIdN = 2131296601;
	public final static int resourceIdN0 = 2131296739;
	public final static int resourceIdN1 = 2131296940;
	public final static int resourceIdN2 = 2131297152;
	public final static int resourceIdN3 = 2131297284;
	public final static int resourceIdN4 = 2131297345;
	public final static int resourceIdN5 = 2131297547;

	public final static int resourceIdO = 2131296602;
	public final static int resourceIdO0 = 2131296741;
	/**
	 * resourceIdO1, at 2131297003, is 63 above resourceIdN1 (2131296940), the widest step inside
	 * the suffix-1 column.
	 */
	public final static int resourceIdO1 = 2131297003;
	public final static int resourceIdO2 = 2131297161;
	public final static int resourceIdO3 = 2131297285;
	public final static int resourceIdO4 = 2131297346;
	/**
	 * resourceIdO5 is 99 above resourceIdN5 (2131297547) and closes both the suffix-5 column and
	 * the whole numeric range of the class.
	 */
	public final static int resourceIdO5 = 2131297646;

	/**
	 * From P onward each upper-case letter has six fields, base through suffix 4. A name such as
	 * resourceIdP5 is not declared, so code that extends the A-to-O pattern to these letters will
	 * not compile.
	 */
	public final static int resourceIdP = 2131296603;
	public final static int resourceIdP0 = 2131296742;
	public final static int resourceIdP1 = 2131297005;
	public final static int resourceIdP2 = 2131297162;
	public final static int resourceIdP3 = 2131297286;
	public final static int resourceIdP4 = 2131297347;

	public final static int resourceIdQ = 2131296604;
	public final static int resourceIdQ0 = 2131296743;
	public final static int resourceIdQ1 = 2131297006;
	public final static int resourceIdQ2 = 2131297179;
	public final static int resourceIdQ3 = 2131297287;
	public final static int resourceIdQ4 = 2131297348;

	public final static int resourceIdR = 2131296605;
	public final static int resourceIdR0 = 2131296744;
	public final static int resourceIdR1 = 2131297007;
	public final static int resourceIdR2 = 2131297186;
	public final static int resourceIdR3 = 2131297288;
	public final static int resourceIdR4 = 2131297352;

	/**
	 * resourceIdS (2131296632) is 27 above resourceIdR (2131296605), the second-largest step in
	 * the upper-case base run.
	 */
	public final static int resourceIdS = 2131296632;
	public final static int resourceIdS0 = 2131296745;
	public final static int resourceIdS1 = 2131297010;
	public final static int resourceIdS2 = 2131297203;
	public final static int resourceIdS3 = 2131297290;
	public final static int resourceIdS4 = 2131297353;

	public final static int resourceIdT = 2131296633;
	public final static int resourceIdT0 = 2131296746;
	public final static int resourceIdT1 = 2131297011;
	public final static int resourceIdT2 = 2131297204;
	public final static int resourceIdT3 = 2131297291;
	public final static int resourceIdT4 = 2131297354;

	public final static int resourceIdU = 2131296634;
	public final static int resourceIdU0 = 2131296747;
	public final static int resourceIdU1 = 2131297013;
	public final static int resourceIdU2 = 2131297206;
	public final static int resourceIdU3 = 2131297292;
	public final static int resourceIdU4 = 2131297355;

	public final static int resourceIdV = 2131296637;
	public final static int resourceIdV0 = 2131296748;
	public final static int resourceIdV1 = 2131297017;
	public final static int resourceIdV2 = 2131297210;
	public final static int resourceIdV3 = 2131297294;
	public final static int resourceIdV4 = 2131297356;

	public final static int resourceIdW = 2131296642;
	public final static int resourceIdW0 = 2131296749;
	public final static int resourceIdW1 = 2131297022;
	public final static int resourceIdW2 = 2131297218;
	public final static int resourceIdW3 = 2131297295;
	public final static int resourceIdW4 = 2131297357;

	public final static int resourceIdX = 2131296643;
	public final static int resourceIdX0 = 2131296750;
	public final static int resourceIdX1 = 2131297024;
	public final static int resourceIdX2 = 2131297229;
	public final static int resourceIdX3 = 2131297296;
	/**
	 * resourceIdX4, at 2131297393, is 36 above resourceIdW4 (2131297357), while most neighbouring
	 * steps in this column are 1.
	 */
	public final static int resourceIdX4 = 2131297393;

	public final static int resourceIdY = 2131296644;
	public final static int resourceIdY0 = 2131296751;
	public final static int resourceIdY1 = 2131297025;
	public final static int resourceIdY2 = 2131297231;
	public final static int resourceIdY3 = 2131297297;
	public final static int resourceIdY4 = 2131297394;

	/**
	 * resourceIdZ, 2131296645, is the last upper-case base value and sits one below
	 * lowerResourceIdA0 (2131296646), so the base and suffix-0 runs interlock across the two sets.
	 */
	public final static int resourceIdZ = 2131296645;
	public final static int resourceIdZ0 = 2131296752;
	public final static int resourceIdZ1 = 2131297026;
	public final static int resourceIdZ2 = 2131297232;
	public final static int resourceIdZ3 = 2131297298;
	public final static int resourceIdZ4 = 2131297395;

	// ===================================================================================
	// [lower case letters]

	public final static int lowerResourceIdA = 2131296413;
	/**
	 * The lower-case base run starts just above at lowerResourceIdA with 2131296413, the smallest
	 * value in the class, and ends at 2131296536. This suffix-0 column then runs 2131296646 to
	 * 2131296724.
	 */
	public final static int lowerResourceIdA0 = 2131296646;
	/**
	 * Lower-case suffix-1 column runs 2131296753 to 2131296840, starting one above resourceIdZ0
	 * (2131296752).
	 */
	public final static int lowerResourceIdA1 = 2131296753;
	/**
	 * Lower-case suffix-2 column runs 2131297027 to 2131297091; lowerResourceIdC2 through
	 * lowerResourceIdP2 are consecutive numbers, 2131297030 to 2131297043.
	 */
	public final static int lowerResourceIdA2 = 2131297027;
	/**
	 * Lower-case suffix-3 column runs 2131297233 to 2131297267, one above resourceIdZ2
	 * (2131297232).
	 */
	public final static int lowerResourceIdA3 = 2131297233;
	/**
	 * Lower-case suffix-4 column runs 2131297299 to 2131297328, one above resourceIdZ3
	 * (2131297298).
	 */
	public final static int lowerResourceIdA4 = 2131297299;
	/**
	 * Unlike the upper-case set, each lower-case letter declares suffix 5. This column runs
	 * 2131297396 to 2131297514.
	 */
	public final static int lowerResourceIdA5 = 2131297396;

	public final static int lowerResourceIdB = 2131296414;
	public final static int lowerResourceIdB0 = 2131296647;
	public final static int lowerResourceIdB1 = 2131296755;
	public final static int lowerResourceIdB2 = 2131297029;
	public final static int lowerResourceIdB3 = 2131297235;
	public final static int lowerResourceIdB4 = 2131297300;
	public final static int lowerResourceIdB5 = 2131297397;

	public final static int lowerResourceIdC = 2131296417;
	public final static int lowerResourceIdC0 = 2131296656;
	public final static int lowerResourceIdC1 = 2131296756;
	public final static int lowerResourceIdC2 = 2131297030;
	public final static int lowerResourceIdC3 = 2131297236;
	public final static int lowerResourceIdC4 = 2131297301;
	public final static int lowerResourceIdC5 = 2131297408;

	public final static int lowerResourceIdD = 2131296427;
	public final static int lowerResourceIdD0 = 2131296671;
	public final static int lowerResourceIdD1 = 2131296757;
	public final static int lowerResourceIdD2 = 2131297031;
	public final static int lowerResourceIdD3 = 2131297238;
	public final static int lowerResourceIdD4 = 2131297302;
	public final static int lowerResourceIdD5 = 2131297409;

	public final static int lowerResourceIdE = 2131296428;
	public final static int lowerResourceIdE0 = 2131296681;
	public final static int lowerResourceIdE1 = 2131296758;
	public final static int lowerResourceIdE2 = 2131297032;
	public final static int lowerResourceIdE3 = 2131297239;
	public final static int lowerResourceIdE4 = 2131297303;
	public final static int lowerResourceIdE5 = 2131297410;

	public final static int lowerResourceIdF = 2131296429;
	public final static int lowerResourceIdF0 = 2131296682;
	public final static int lowerResourceIdF1 = 2131296759;
	public final static int lowerResourceIdF2 = 2131297033;
	public final static int lowerResourceIdF3 = 2131297240;
	public final static int lowerResourceIdF4= 2131297304;
	public final static int lowerResourceIdF5 = 2131297411;

	public final static int lowerResourceIdG = 2131296430;
	public final static int lowerResourceIdG0 = 2131296690;
	public final static int lowerResourceIdG1 = 2131296760;
	public final static int lowerResourceIdG2 = 2131297034;
	public final static int lowerResourceIdG3 = 2131297241;
	public final static int lowerResourceIdG4 = 2131297305;
	/**
	 * lowerResourceIdG5 (2131297489) is 78 above lowerResourceIdF5 (2131297411), splitting the
	 * suffix-5 column into two runs.
	 */
	public final static int lowerResourceIdG5 = 2131297489;

	public final static int lowerResourceIdH = 2131296431;
	public final static int lowerResourceIdH0 = 2131296694;
	public final static int lowerResourceIdH1 = 2131296761;
	public final static int lowerResourceIdH2 = 2131297035;
	public final static int lowerResourceIdH3 = 2131297243;
	public final static int lowerResourceIdH4 = 2131297306;
	public final static int lowerResourceIdH5 = 2131297490;

	public final static int lowerResourceIdI = 2131296432;
	public final static int lowerResourceIdI0 = 2131296704;
	public final static int lowerResourceIdI1 = 2131296762;
	public final static int lowerResourceIdI2 = 2131297036;
	public final static int lowerResourceIdI3 = 2131297245;
	public final static int lowerResourceIdI4 = 2131297307;
	public final static int lowerResourceIdI5 = 2131297491;

	public final static int lowerResourceIdJ = 2131296433;
	public final static int lowerResourceIdJ0 = 2131296705;
	public final static int lowerResourceIdJ1 = 2131296765;
	public final static int lowerResourceIdJ2 = 2131297037;
	public final static int lowerResourceIdJ3 = 2131297246;
	public final static int lowerResourceIdJ4 = 2131297308;
	public final static int lowerResourceIdJ5 = 2131297492;

	public final static int lowerResourceIdK = 2131296434;
	public final static int lowerResourceIdK0 = 2131296707;
	public final static int lowerResourceIdK1 = 2131296766;
	public final static int lowerResourceIdK2 = 2131297038;
	public final static int lowerResourceIdK3 = 2131297247;
	public final static int lowerResourceIdK4 = 2131297309;
	public final static int lowerResourceIdK5 = 2131297493;

	public final static int lowerResourceIdL = 2131296435;
	public final static int lowerResourceIdL0 = 2131296708;
	public final static int lowerResourceIdL1 = 2131296767;
	public final static int lowerResourceIdL2 = 2131297039;
	public final static int lowerResourceIdL3 = 2131297248;
	public final static int lowerResourceIdL4 = 2131297310;
	public final static int lowerResourceIdL5 = 2131297494;

	public final static int lowerResourceIdM = 2131296436;
	public final static int lowerResourceIdM0 = 2131296709;
	public final static int lowerResourceIdM1 = 2131296768;
	public final static int lowerResourceIdM2 = 2131297040;
	public final static int lowerResourceIdM3 = 2131297249;
	public final static int lowerResourceIdM4 = 2131297311;
	public final static int lowerResourceIdM5 = 2131297495;

	public final static int lowerResourceIdN = 2131296440;
	public final static int lowerResourceIdN0 = 2131296710;
	public final static int lowerResourceIdN1 = 2131296769;
	public final static int lowerResourceIdN2 = 2131297041;
	public final static int lowerResourceIdN3 = 2131297251;
	public final static int lowerResourceIdN4 = 2131297312;
	public final static int lowerResourceIdN5 = 2131297496;

	/**
	 * lowerResourceIdO, 2131296489, is 49 above lowerResourceIdN (2131296440), the largest step in
	 * the lower-case base run.
	 */
	public final static int lowerResourceIdO = 2131296489;
	public final static int lowerResourceIdO0 = 2131296711;
	public final static int lowerResourceIdO1 = 2131296771;
	public final static int lowerResourceIdO2 = 2131297042;
	public final static int lowerResourceIdO3 = 2131297252;
	public final static int lowerResourceIdO4 = 2131297313;
	public final static int lowerResourceIdO5 = 2131297497;

	public final static int lowerResourceIdP = 2131296491;
	public final static int lowerResourceIdP0 = 2131296713;
	public final static int lowerResourceIdP1 = 2131296793;
	public final static int lowerResourceIdP2 = 2131297043;
	public final static int lowerResourceIdP3 = 2131297253;
	/**
	 * lowerResourceIdA4 through this field are 16 consecutive numbers, 2131297299 to 2131297314;
	 * lowerResourceIdQ4 then skips to 2131297316.
	 */
	public final static int lowerResourceIdP4 = 2131297314;
	public final static int lowerResourceIdP5 = 2131297499;

	public final static int lowerResourceIdQ = 2131296500;
	public final static int lowerResourceIdQ0 = 2131296715;
	public final static int lowerResourceIdQ1 = 2131296794;
	public final static int lowerResourceIdQ2 = 2131297055;
	public final static int lowerResourceIdQ3 = 2131297254;
	public final static int lowerResourceIdQ4 = 2131297316;
	public final static int lowerResourceIdQ5 = 2131297500;

	public final static int lowerResourceIdR = 2131296520;
	public final static int lowerResourceIdR0 = 2131296716;
	public final static int lowerResourceIdR1 = 2131296798;
	public final static int lowerResourceIdR2 = 2131297056;
	public final static int lowerResourceIdR3 = 2131297255;
	public final static int lowerResourceIdR4 = 2131297317;
	public final static int lowerResourceIdR5 = 2131297501;

	public final static int lowerResourceIdS = 2131296521;
	public final static int lowerResourceIdS0 = 2131296717;
	public final static int lowerResourceIdS1 = 2131296799;
	public final static int lowerResourceIdS2 = 2131297067;
	public final static int lowerResourceIdS3 = 2131297256;
	public final static int lowerResourceIdS4 = 2131297318;
	public final static int lowerResourceIdS5 = 2131297502;

	public final static int lowerResourceIdT = 2131296522;
	public final static int lowerResourceIdT0 = 2131296718;
	public final static int lowerResourceIdT1 = 2131296801;
	public final static int lowerResourceIdT2 = 2131297068;
	public final static int lowerResourceIdT3 = 2131297258;
	public final static int lowerResourceIdT4 = 2131297319;
	public final static int lowerResourceIdT5 = 2131297503;

	public final static int lowerResourceIdU = 2131296525;
	public final static int lowerResourceIdU0 = 2131296719;
	public final static int lowerResourceIdU1 = 2131296807;
	public final static int lowerResourceIdU2 = 2131297069;
	public final static int lowerResourceIdU3 = 2131297259;
	public final static int lowerResourceIdU4 = 2131297320;
	public final static int lowerResourceIdU5 = 2131297505;

	public final static int lowerResourceIdV = 2131296527;
	public final static int lowerResourceIdV0 = 2131296720;
	public final static int lowerResourceIdV1 = 2131296808;
	public final static int lowerResourceIdV2 = 2131297070;
	public final static int lowerResourceIdV3 = 2131297260;
	public final static int lowerResourceIdV4 = 2131297321;
	public final static int lowerResourceIdV5 = 2131297507;

	public final static int lowerResourceIdW = 2131296533;
	public final static int lowerResourceIdW0 = 2131296721;
	public final static int lowerResourceIdW1 = 2131296809;
	public final static int lowerResourceIdW2 = 2131297071;
	public final static int lowerResourceIdW3 = 2131297264;
	public final static int lowerResourceIdW4 = 2131297322;
	public final static int lowerResourceIdW5 = 2131297508;

	public final static int lowerResourceIdX = 2131296534;
	public final static int lowerResourceIdX0 = 2131296722;
	public final static int lowerResourceIdX1 = 2131296810;
	public final static int lowerResourceIdX2 = 2131297072;
	public final static int lowerResourceIdX3 = 2131297265;
	public final static int lowerResourceIdX4 = 2131297324;
	public final static int lowerResourceIdX5 = 2131297509;

	public final static int lowerResourceIdY = 2131296535;
	public final static int lowerResourceIdY0 = 2131296723;
	public final static int lowerResourceIdY1 = 2131296815;
	public final static int lowerResourceIdY2 = 2131297081;
	public final static int lowerResourceIdY3 = 2131297266;
	public final static int lowerResourceIdY4 = 2131297326;
	public final static int lowerResourceIdY5 = 2131297510;

	public final static int lowerResourceIdZ = 2131296536;
	public final static int lowerResourceIdZ0 = 2131296724;
	public final static int lowerResourceIdZ1 = 2131296840;
	public final static int lowerResourceIdZ2 = 2131297091;
	public final static int lowerResourceIdZ3 = 2131297267;
	public final static int lowerResourceIdZ4 = 2131297328;
	/**
	 * lowerResourceIdZ5, 2131297514, is one below resourceIdA5 (2131297515), so the lower-case
	 * suffix-5 column hands straight over to the upper-case one.
	 */
	public final static int lowerResourceIdZ5 = 2131297514;

}
