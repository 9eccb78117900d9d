/*
 * Holds one mortgage contract record as plain string fields with paired getters and setters.
 * Amounts, the loan date and the month count are kept exactly as given; this class never parses,
 * converts or checks them.
 */
package com.vellario.gttax.bean.baseinfo;

public class AnJieHeTongInfo extends BaseInfo {
    private String contractNo;//合同编号
    private String borrower;//借款人
    private String lendingBank;//贷款银行
    private String houseLocation;//房屋坐落
    /**
     * The balance is text, so sums or comparisons need an explicit numeric parse first.
     */
    private String borrowingBalance;//借款余额
    private String loanTime;//借款日期
    /**
     * The term is a month count held as text; nothing here turns it into an end date or checks it
     * against loanTime.
     */
    private String loanTimeLimit;//借款期限（月）
    /**
     * The monthly interest is kept apart from borrowingBalance and is not computed from the
     * balance or the term.
     */
    private String interestAmount;//借款月利息金额


    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getBorrower() {
        return borrower;
    }

    public void setBorrower(String borrower) {
        this.borrower = borrower;
    }

    public String getLendingBank() {
        return lendingBank;
    }

    public void setLendingBank(String lendingBank) {
        this.lendingBank = lendingBank;
    }

    public String getHouseLocation() {
        return houseLocation;
    }

    public void setHouseLocation(String houseLocation) {
        this.houseLocation = houseLocation;
    }

    public String getBorrowingBalance() {
        return borrowingBalance;
    }

    public void setBorrowingBalance(String borrowingBalance) {
        this.borrowingBalance = borrowingBalance;
    }

    public String getLoanTime() {
        return loanTime;
    }

    public void setLoanTime(String loanTime) {
        this.loanTime = loanTime;
    }

    public String getLoanTimeLimit() {
        return loanTimeLimit;
    }

    public void setLoanTimeLimit(String loanTimeLimit) {
        this.loanTimeLimit = loanTimeLimit;
    }

    public String getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(String interestAmount) {
        this.interestAmount = interestAmount;
    }
}
