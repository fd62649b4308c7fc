-- 定额库表结构（H2 1.4.200，库文件 <path>.h2.db）
create table quota (CODE varchar(50) primary key, SCODE varchar(50), NAME varchar(200), UNIT varchar(20), EXPR varchar(100),
	WORKCONTENT varchar(500), CHAPTERCODE varchar(50), PRICE decimal(18,4), CALCRULE varchar(200), LCODE varchar(50),
	SOURCE varchar(50), SYSDBKEY varchar(50), SORT int);
create table content (QCODE varchar(50), MCODE varchar(50), EXPR decimal(18,6), NCALCPERCENT int, RCJTYPE varchar(20),
	SYSDBKEY varchar(50), SORT int);
create table material (CODE varchar(50) primary key, SCODE varchar(50), NAME varchar(200), UNIT varchar(20), SPEC varchar(200),
	RCJTYPE varchar(20), BPRICE decimal(18,4), PRICE decimal(18,4), HASCONTENT int);
create table adjust (QCODE varchar(50), NAME varchar(200), EXPR varchar(200), INPUT varchar(100), TYPE varchar(20),
	DISPATQUOTA varchar(50));
create table chapter (CODE varchar(50) primary key, NAME varchar(200));
create table access (ID varchar(50));
create table bcpcontent (NO varchar(50), MNO varchar(50), RCJTYPE varchar(20), QTY decimal(18,6));
