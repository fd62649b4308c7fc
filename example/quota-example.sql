-- 示例定额数据：先用 002_service/src/main/resources/quota-schema.sql 建表，再运行本脚本
insert into chapter values ('01','土石方工程'),('0101','土方'),('02','砌筑工程');
insert into access values ('EXAMPLE-01');
insert into quota (CODE,SCODE,NAME,UNIT,EXPR,WORKCONTENT,CHAPTERCODE,PRICE,SORT) values
	('Q0001','1-1','人工挖土方 一、二类土','m3','1','挖土、装土、修整底边','0101',25.6,1),
	('Q0002','1-2','机械挖土方','m3','1','挖土、弃土于槽边','0101',8.4,2),
	('Q0003','2-1','砖基础 M5水泥砂浆','m3','1','调运砂浆、铺砂浆、运砖、砌砖','02',420,3);
insert into content (QCODE,MCODE,EXPR,NCALCPERCENT,SYSDBKEY,SORT) values
	('Q0001','R001',0.536,1,null,1),('Q0002','J001',0.0025,0,null,1),('Q0003','C001',0.236,0,null,1),('Q0003','C002',0.52,0,'材料库',2);
insert into material (CODE,SCODE,NAME,UNIT,BPRICE,PRICE,HASCONTENT) values
	('R001','00010101','综合工日','工日',120,120,0),('J001','99010002','履带式单斗挖掘机','台班',1100,1180,1),
	('C001','04130001','标准砖','千块',380,420,0);
insert into bcpcontent values ('J001','R001','1',2);
insert into adjust values ('Q0001','人工挖湿土','R*1.18','','1',null);
